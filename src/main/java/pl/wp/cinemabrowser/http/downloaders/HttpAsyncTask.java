/*
 * Runs one GET in the background and hands the response body stream to an observer on the UI
 * thread, carrying cookies across requests through a CookieStorePersistor. doInBackground loads
 * the saved cookies into a fresh client, runs the request to the first URL argument, saves the
 * updated cookie store and returns the body stream, or null after an HTTP or I/O error.
 * onPostExecute passes that result to the observer and then consumes the entity kept in
 * mHttpEntity, so the observer must read the stream before onTaskFinished returns.
 */
package pl.wp.cinemabrowser.http.downloaders;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

import pl.wp.cinemabrowser.http.CookieStorePersistor;

/**
 * Generic class for downloading the result of http request as an InputStream, keeping cookies between requests.
 */
public class HttpAsyncTask extends AsyncTask<String, Void, InputStream> {

    private static final String TAG = "HttpAsyncTask";

    private TaskObserver<InputStream> mTaskObserver;

    private HttpEntity mHttpEntity;

    private CookieStorePersistor mCookieStorePersistor;

    public HttpAsyncTask(CookieStorePersistor cookieStorePersistor, TaskObserver<InputStream> taskObserver) {
        mCookieStorePersistor = cookieStorePersistor;
        mTaskObserver = taskObserver;
    }

    @Override
    protected InputStream doInBackground(String... params) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        InputStream content = null;

        HttpGet httpGet = new HttpGet(params[0]);

        try {
            // use cookies persisted by previous requests
            httpclient.setCookieStore(mCookieStorePersistor.readCookieStore());

            HttpResponse response = httpclient.execute(httpGet);
            HttpEntity entity = mHttpEntity = response.getEntity();

            // The cast holds because the client's store is the BasicCookieStore set above; saving
            // here keeps cookies the response just set.
            mCookieStorePersistor.persistCookieStore((BasicCookieStore) httpclient.getCookieStore());
            content = entity.getContent();
        } catch (ClientProtocolException e) {
            Log.w(TAG, "Http error", e);
        } catch (IOException e) {
            Log.w(TAG, "I/O error", e);
        }

        return content;
    }

    @Override
    protected void onPostExecute(InputStream result) {
        super.onPostExecute(result);

        if (mTaskObserver != null) {
            mTaskObserver.onTaskFinished(result);
        }

        if (mHttpEntity != null) {
            try {
                mHttpEntity.consumeContent();
            } catch (IOException e) {
                Log.w(TAG, "Can't consume enitty content", e);
            }
        }
    }

}
