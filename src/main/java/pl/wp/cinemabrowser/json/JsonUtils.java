/*
 * Reads a whole InputStream into one String, line by line, using the platform default charset, and
 * closes the stream whether or not the read succeeds.
 */
package pl.wp.cinemabrowser.json;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonUtils {
    public static final String TAG = "JsonUtils";
    
    // convert InputStream to String
    public static String convertInputStreamToString(InputStream stream) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder sb = new StringBuilder();

            String line = null;
            try {
                    while ((line = reader.readLine()) != null) {
                            // Every line, the last one included, gets a trailing "\n". For
                            // example, "a\r\nb" becomes "a\nb\n", so the original line endings are
                            // not kept.
                            sb.append(line + "\n");
                    }
            } catch (IOException e) {
                    // A read failure ends the loop early, and the text read up to that point is
                    // returned instead of an error.
                    Log.w(TAG,e);
            } finally {
                    try {
                            stream.close();
                    } catch (IOException e) {
                            Log.w(TAG,e);
                    }
            }
            return sb.toString();
    }
}
