/*
 * Checks four library pieces against small local fixtures. It covers a cookie round trip through
 * HttpAsyncTask and a loopback HTTP server, how WpUrlStats joins its parameters to a URL,
 * minute-of-day parsing in ParserUtils, and ListDownloader's cache and placeholder handling. The
 * asynchronous parts are driven by idling a Device, so results posted back from background work
 * reach the observers before the assertions run.
 */
package pl.wp.cinemabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import pl.wp.cinemabrowser.http.CookieStorePersistor;
import pl.wp.cinemabrowser.http.downloaders.DownloadAction;
import pl.wp.cinemabrowser.http.downloaders.HttpAsyncTask;
import pl.wp.cinemabrowser.http.downloaders.ListDownloader;
import pl.wp.cinemabrowser.http.downloaders.TaskObserver;
import pl.wp.cinemabrowser.json.JsonUtils;
import pl.wp.cinemabrowser.util.ParserUtils;
import pl.wp.util.WpUrlStats;

/** Job 19, the library calls, and the rules they rest on. */
@RunWith(AppTestRunner.class)
public class LibraryTest {
    /**
     * Robolectric's application, used as the context for the cookie persistor and for the test
     * views.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fetches a URL with a fresh HttpAsyncTask and returns the trimmed body, or null when the task
     * hands back no stream. Each call builds its own task but uses the same "cookies" persistor,
     * so cookies stored by one call are sent by the next. The result arrives through the observer,
     * so the loop idles in steps of 20 until a body is in the list and gives up after 100 steps.
     * If nothing came, get(0) throws IndexOutOfBoundsException.
     */
    private String get(String url) {
        final List<String> bodies = new ArrayList<String>();
        new HttpAsyncTask(new CookieStorePersistor(app, "cookies"), new TaskObserver<InputStream>() {
            @Override
            public void onTaskFinished(InputStream result) {
                bodies.add(result == null ? null : JsonUtils.convertInputStreamToString(result).trim());
            }
        }).execute(url);
        Device device = new Device();
        for (int i = 0; i < 100 && bodies.isEmpty(); i++) device.idle(20);
        return bodies.get(0);
    }

    @Test
    public void httpAsyncTaskSendsBackTheCookieOfThePreviousRequest() throws Exception {
        // Port 0 lets the system pick a free loopback port, and backlog 0 takes the default, so
        // parallel runs do not clash.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            // Only a request without a Cookie header gets the Set-Cookie, so a repeated Set-Cookie
            // cannot hide a cookie that was never sent back.
            if (cookie == null) exchange.getResponseHeaders().add("Set-Cookie", "visit=1; Path=/");
            // The body echoes the received Cookie header. String.valueOf turns a missing header
            // into the text "null", which the first assertion expects.
            byte[] body = String.valueOf(cookie).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
            assertEquals("null", get(url));
            // The second fetch runs in a new task, so "visit=1" can only come from the cookie the
            // persistor kept from the first response.
            assertEquals("visit=1", get(url));
        } finally {
            // Stops with no delay, inside finally so a failed assertion still releases the port.
            server.stop(0);
        }
    }

    @Test
    public void statsParametersJoinAnyUrl() {
        WpUrlStats.init(app);
        String params = WpUrlStats.getStatParams();
        // With no query the parameters follow a '?', with a query they follow '&', and a URL
        // already ending in '&' or '?' gets no second separator.
        assertEquals("http://a/b?" + params, WpUrlStats.appendParams("http://a/b"));
        assertEquals("http://a/b?x=1&" + params, WpUrlStats.appendParams("http://a/b?x=1"));
        assertEquals("http://a/b?x=1&" + params, WpUrlStats.appendParams("http://a/b?x=1&"));
        assertEquals("http://a/b?" + params, WpUrlStats.appendParams("http://a/b?"));
    }

    @Test
    public void hoursParseToMinutesOfTheDay() {
        assertEquals(875, ParserUtils.parseHour("14:35"));
        assertEquals(545, ParserUtils.parseHour("09:05:00"));
        try {
            // An hour without its leading zero must be rejected with a RuntimeException rather
            // than parsed.
            ParserUtils.parseHour("9:05");
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void listDownloaderUsesItsCacheAndTheHolderForFailures() {
        final List<String> downloads = new ArrayList<String>();
        // The action records every real download and fails only for "bad" by returning null.
        // Results are shown by setting the text of a TextView.
        ListDownloader<String, String> downloader = new ListDownloader<String, String>(new DownloadAction<String, String>() {
            @Override
            public String download(String id) {
                downloads.add(id);
                return id.equals("bad") ? null : id.toUpperCase();
            }

            @Override
            public void applyDownloadedResult(String data, View view) {
                ((TextView) view).setText(data);
            }
        });
        TextView view = new TextView(app);
        Device device = new Device();

        // Before any download the cache is empty, so the placeholder text is shown.
        downloader.getFromCache("a", view, "holder");
        assertEquals("holder", view.getText().toString());
        downloader.downloadWithCache("a", view, "holder");
        device.idle(200);
        assertEquals("A", view.getText().toString());
        // A repeat for "a", even into another view, must come from the cache: the download list at
        // the end holds "a" once.
        downloader.downloadWithCache("a", new TextView(app), "holder");
        downloader.downloadWithCache("bad", view, "holder");
        device.idle(200);
        // After the failed download, the repeat for "bad" leaves the placeholder, and the list
        // shows that "bad" was downloaded only once.
        downloader.downloadWithCache("bad", view, "holder");
        assertEquals("holder", view.getText().toString());
        assertEquals("[a, bad]", downloads.toString());
    }
}
