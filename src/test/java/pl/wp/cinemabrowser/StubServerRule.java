/*
 * Before each test, copies the data file, starts a StubServer on the copy, sets the proxy
 * properties and wraps the default ProxySelector. After the test it stops the server and undoes
 * both changes. edit rewrites only the copy, so a test can change what later requests get without
 * touching the data file in stubs/server.
 */
package pl.wp.cinemabrowser;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/**
 * Runs the stand-in server on a copy of its data file and points the app's HTTP client at it
 * through the JVM proxy properties, as the start command does. It also notes the requests made
 * on the main thread, which must not wait for the network.
 */
public class StubServerRule extends ExternalResource {
    private StubServer mServer;
    private Path mData;
    private ProxySelector mSystemSelector;
    /**
     * Copy-on-write, because the selector may add entries from any thread while the test reads the
     * list.
     */
    public final List<URI> mainThreadRequests = new CopyOnWriteArrayList<URI>();

    @Override
    protected void before() throws IOException {
        mData = Files.createTempFile("stub-data", ".txt");
        // REPLACE_EXISTING is needed because createTempFile has already made the empty file.
        Files.copy(Paths.get("stubs/server/data.txt"), mData, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        mServer = new StubServer(mData);
        mServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.port()));
        // Under Robolectric the test runs on the main thread, so the thread running before() is
        // the one to watch.
        final Thread main = Thread.currentThread();
        mSystemSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only records the URI. The request still goes through the saved selector, so the
                // proxy properties apply.
                if (Thread.currentThread() == main) mainThreadRequests.add(uri);
                return mSystemSelector.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                mSystemSelector.connectFailed(uri, address, e);
            }
        });
    }

    @Override
    protected void after() {
        // Stops the server, then restores the saved selector and clears the properties, so later
        // tests in the JVM see none of them.
        stop();
        ProxySelector.setDefault(mSystemSelector);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Changes the server's data: replaces the first text with the second. */
    public void edit(String from, String to) throws IOException {
        // String.replace changes every occurrence, not just the first. A text that is not found
        // leaves the file as it was.
        String data = new String(Files.readAllBytes(mData), StandardCharsets.UTF_8);
        Files.write(mData, data.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        // The null check makes a second call do nothing, so a test may stop the server early and
        // after() can still call stop.
        if (mServer != null) mServer.stop();
        mServer = null;
    }
}
