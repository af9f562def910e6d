package pl.wp.cinemabrowser.json;

import android.content.ContentResolver;

/**
 * Base class for handlers that parse JSON data and apply it through a
 * ContentResolver.
 */
public abstract class JsonHandler {
    public static final String TAG = "JsonHandler";

    /**
     * Implementations take raw JSON text and write the parsed results through the resolver.
     */
    public abstract void parseAndApply(String rawData,
                ContentResolver resolver);
}
