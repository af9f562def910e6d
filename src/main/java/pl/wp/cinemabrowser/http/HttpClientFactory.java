/*
 * Creates HttpClient instances configured from the JVM system properties and builds the app's
 * user-agent string.
 */
package pl.wp.cinemabrowser.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Builds the HTTP client for the app's server calls. It honours the JVM proxy properties
 * (http.proxyHost, http.proxyPort), which is how the server address is set.
 */
public class HttpClientFactory {

    /**
     * Each call builds a separate client, which the caller shuts down when done, as
     * CachingHttpClient does.
     */
    public static HttpClient getHttpClient(String userAgent) {
        return HttpClientBuilder.create().useSystemProperties().setUserAgent(userAgent).build();
    }

    /**
     * The result has the form package/versionName (Android release). When the package manager
     * cannot find the package, the version is a question mark.
     */
    public static String getUserAgentString(Context context) {
        String version = "?";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep "?"
        }
        return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
