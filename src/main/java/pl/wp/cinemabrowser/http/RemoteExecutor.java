package pl.wp.cinemabrowser.http;

import android.content.ContentResolver;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import pl.wp.cinemabrowser.json.JsonHandler;
import pl.wp.cinemabrowser.json.JsonNotyfyingHandler;
import pl.wp.cinemabrowser.json.JsonUtils;
import pl.wp.util.WpUrlStats;

/**
 * Helper class to centralize executing remote calls.
 */
public class RemoteExecutor {
	
    private static final String TAG = "RemoteExecutor";

    private HttpClient mHttpClient;
    private ContentResolver mResolver;

    public RemoteExecutor(HttpClient httpClient, ContentResolver resolver) {
        mHttpClient = httpClient;
        mResolver = resolver;
    }

    /**
     * Execute a {@link HttpGet} request, passing a valid response through
     * {@link JsonHandler}, building and applying results through the
     * {@link ContentResolver}.
     */
    public long executeGet(String url, JsonHandler handler)
    		throws JsonNotyfyingHandler.HandlerException {
    	// The URL is passed through WpUrlStats.appendParams before the request is built, so the
    	// logged request line shows the final URL.
    	url = WpUrlStats.appendParams(url);    	
    	
        final HttpUriRequest request = new HttpGet(url);
        return execute(request, handler);
    }

    /**
     * Execute the given HTTP request, passing a valid response through {@link JsonHandler}.
     */
    public long execute(HttpUriRequest request, JsonHandler handler) 
    		throws JsonNotyfyingHandler.HandlerException {
        try {
            // Pass request and handle response
            final HttpResponse resp = mHttpClient.execute(request);
            // Only exactly 200 is accepted; any other code, including other 2xx, fails the call.
            if (resp.getStatusLine().getStatusCode() != 200) {
                // The body is consumed so the client's connection is released.
                EntityUtils.consume(resp.getEntity());
                throw new JsonNotyfyingHandler.HandlerException("Unexpected server response " 
                        + resp.getStatusLine() + " for " + request.getRequestLine());
            }
            
            // getContentLength returns -1 when the length is unknown, so this value is only
            // informative.
            Log.v(TAG, "input length: " + resp.getEntity().getContentLength());
            Log.v(TAG, "request: " + request.getURI().toString());
            
            InputStream input = resp.getEntity().getContent();
            String inputString;
            try {
            	inputString = JsonUtils.convertInputStreamToString(input);
            	Log.v(TAG, "input string length: " + inputString.length());
            	handler.parseAndApply(inputString, mResolver);
            } finally {
            	if (input != null) {
            		input.close();
            	}
            }
            // Returns the body length in chars, not the Content-Length header. The line ends that
            // JsonUtils adds are not counted, so an empty JSON array gives 2.
            return inputString.trim().length();
        } catch (JsonNotyfyingHandler.HandlerException e) {
            throw e;
        } catch (IOException e) {
            throw new JsonNotyfyingHandler.HandlerException("Problem reading remote response for "
                    + request.getRequestLine(), e);
        }
    }
}
