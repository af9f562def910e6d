/*
 * Runs content-provider queries on AsyncQueryHandler's worker thread and delivers each result to
 * the one listener given at construction. The token tells which query finished.
 */
package pl.wp.cinemabrowser.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * AsyncQueryHandler that passes each finished query on to an AsyncQueryListener. A query that
 * finds no listener closes its cursor.
 */
public class NotifyingAsyncQueryHandler extends AsyncQueryHandler {

    private AsyncQueryListener mListener;

    public interface AsyncQueryListener {
        void onQueryComplete(int token, Object cookie, Cursor cursor);
    }

    public NotifyingAsyncQueryHandler(ContentResolver resolver, AsyncQueryListener listener) {
        super(resolver);
        mListener = listener;
    }

    public void startQuery(int token, Uri uri, String[] projection) {
        // Both shortcuts pass a null cookie, so listeners of these queries always receive null as
        // the cookie.
        startQuery(token, null, uri, projection, null, null, null);
    }

    public void startQuery(int token, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        startQuery(token, null, uri, projection, selection, selectionArgs, orderBy);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // The listener then owns the cursor and must close it. AsyncQueryHandler calls this on the
        // thread whose looper created the handler.
        if (mListener != null) {
            mListener.onQueryComplete(token, cookie, cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }
}
