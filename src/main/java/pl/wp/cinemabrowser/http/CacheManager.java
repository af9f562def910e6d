/*
 * Caches downloaded bytes on disk, one file per URL named by the URL's md5 hash, and records each
 * file's expiry through the content resolver. put writes the file and then inserts the hash with
 * now plus FRESH_MILLIS. get reads the expiry row first and reads the file only while that time
 * has not passed. One shared instance holds the resolver, and until setContentResolver is called
 * get returns null and put does nothing.
 */
package pl.wp.cinemabrowser.http;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.util.WpUrlStats;

/**
 * Keeps downloaded files under the temporary directory and records each one in the cache table:
 * the MD5 of its URL and the time it expires. An entry is used only while it is fresh.
 */
public class CacheManager {
    private static final String TAG = "CacheManager";

    /** How long a downloaded file stays fresh. */
    public static final long FRESH_MILLIS = 24 * 60 * 60 * 1000L;

    private static final CacheManager sInstance = new CacheManager();

    private ContentResolver mContentResolver;
    private final File mDir = new File(System.getProperty("java.io.tmpdir"), "cinemabrowser-cache");

    public static CacheManager getInstance() {
        return sInstance;
    }

    public void setContentResolver(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    /**
     * The cached bytes of the URL, or null when there are none or they have expired.
     */
    public byte[] get(String url) {
        if (mContentResolver == null) return null;
        String hash = WpUrlStats.md5(url);
        Cursor c = mContentResolver.query(ScheduleContract.Cache.buildUriHash(hash),
                ScheduleContract.Projections.CACHE, null, null, null);
        if (c == null) return null;
        try {
            // Expiry is strict. An entry stored at time T has EXPIRES T + 86,400,000 and is still
            // returned when read at exactly that time, but refused one millisecond later.
            if (!c.moveToFirst()
                    || c.getLong(c.getColumnIndex(ScheduleContract.CacheColumns.EXPIRES)) < System.currentTimeMillis()) {
                return null;
            }
        } finally {
            c.close();
        }
        File file = new File(mDir, hash);
        // A file missing from the directory makes the stream constructor throw
        // FileNotFoundException. It is caught below as an IOException, so get returns null.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // read can return fewer bytes than asked, so the loop repeats. If the file ends
                // before its length at open, get returns null instead of partial data.
                if (n < 0) return null;
                read += n;
            }
            return data;
        } catch (IOException e) {
            Log.w(TAG, "Can't read cached file", e);
            return null;
        }
    }

    public void put(String url, byte[] data) {
        if (mContentResolver == null) return;
        String hash = WpUrlStats.md5(url);
        mDir.mkdirs();
        // The file is written before the row is inserted, so a failed write never adds an expiry
        // row for it.
        try (FileOutputStream out = new FileOutputStream(new File(mDir, hash))) {
            out.write(data);
        } catch (IOException e) {
            Log.w(TAG, "Can't write cached file", e);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(ScheduleContract.CacheColumns.URL_HASH, hash);
        values.put(ScheduleContract.CacheColumns.EXPIRES, System.currentTimeMillis() + FRESH_MILLIS);
        mContentResolver.insert(ScheduleContract.Cache.buildUri(), values);
    }
}
