/*
 * Turns a JSON array string into one call per element to subclass hooks, then lets the subclass
 * flush what it gathered and signal observers. parseAndApply runs the sequence: each element goes
 * to parseAndApplyObject, then bulkInsertCached and notifyChange each run once, in that order. A
 * bad element is logged and skipped. Text that is not a JSON array skips every hook, including the
 * insert and the notification.
 */
package pl.wp.cinemabrowser.json;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.util.Log;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonNotyfyingHandler extends JsonHandler {   
    @Override
    public void parseAndApply(String rawData, ContentResolver resolver) {
        try {
                // Throws JSONException unless rawData parses as a JSON array; control then jumps
                // to the outer catch and nothing is applied.
                JSONArray entries = new JSONArray(rawData);
                for (int i = 0; i < entries.length(); i++) {
                    try {
                        // Fails for any element that is not a JSON object, such as a number or a
                        // nested array, and only that element is lost.
                        JSONObject entry = entries.getJSONObject(i);
                        parseAndApplyObject(entry,resolver);
                    } catch (JSONException e) {
                        // Skip entries that fail to parse
                        Log.w(TAG, "Problem during parsing ", e);
                    }
                }

                // After parsing all entries, insert the cached data
                // and notify observers
                bulkInsertCached(resolver);
                notifyChange(resolver);
        } catch (JSONException e) {
                Log.w(TAG, "JSONArray creation ", e);
        }
}

protected abstract void parseAndApplyObject(JSONObject object,ContentResolver resolver) throws JSONException;
protected abstract void bulkInsertCached(ContentResolver resolver);
/**
 * parseAndApply never calls this; subclasses can use it from their own hooks.
 */
protected abstract ContentValues parseValueArray(JSONArray valuesArray);
protected abstract void notifyChange(ContentResolver resolver);

    /**
     * General exception that can be thrown while parsing and applying JSON
     * data, such as in the face of malformed data.
     */
    public static class HandlerException extends IOException {
        private static final long serialVersionUID = -1099431415042370307L;

        public HandlerException(String message) {
            super(message);
        }

        /**
         * The cause is attached through initCause, so it is reported by getCause and by toString
         * below.
         */
        public HandlerException(String message, Throwable cause) {
            super(message);
            initCause(cause);
        }

        @Override
        public String toString() {
            // Appends the cause after a colon when one is set, so "bad row" with a JSONException
            // cause prints as "bad row: org.json.JSONException: ...".
            return getCause() != null ? getLocalizedMessage() + ": "
                        + getCause() : getLocalizedMessage();
        }
    }
}
