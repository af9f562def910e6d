/*
 * Turns an HTTP request into a bitmap. It reads the bytes from CacheManager by the request's URI
 * string and downloads them only on a miss or after expiry. Only a 200 response is cached; any
 * other status or an IOException gives null and stores nothing.
 */
package pl.wp.cinemabrowser.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * Fetches pictures through CacheManager: a fresh cached copy is used without a request, anything
 * else is downloaded and cached.
 */
public class CachingHttpClient {
    private static final String TAG = "CachingHttpClient";

    /**
     * Returns null when the picture can be had neither from the cache nor from the network.
     */
    public Bitmap getBitmap(HttpUriRequest request) {
        CacheManager cache = CacheManager.getInstance();
        String url = request.getURI().toString();
        byte[] data = cache.get(url);
        if (data == null) {
            // A new client is built for each miss. Its connection manager is shut down in the
            // finally block, so no connection outlives the call.
            HttpClient client = HttpClientFactory.getHttpClient(null);
            try {
                HttpResponse response = client.execute(request);
                if (response.getStatusLine().getStatusCode() != 200) {
                    Log.w(TAG, "Error " + response.getStatusLine() + " for " + url);
                    return null;
                }
                data = EntityUtils.toByteArray(response.getEntity());
                cache.put(url, data);
            } catch (IOException e) {
                Log.w(TAG, "Can't download " + url, e);
                return null;
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
        // Cached or downloaded bytes that are not a decodable image make decodeByteArray return
        // null. Such bytes stay cached until they expire.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
