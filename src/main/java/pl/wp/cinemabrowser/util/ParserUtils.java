package pl.wp.cinemabrowser.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Class for helper parsing functions.
 *
 */
public class ParserUtils {
    
    // cinema db field names
    private static final String HASH_FIELD = "hash";
    private static final String ID_FIELD = "id";

    /**
     * Queries item id, hash from DB
     */
    public static Cursor queryItemHash(Uri uri, ContentResolver resolver) {
        String[] proj = new String[] { HASH_FIELD, ID_FIELD };
        // The projection puts hash at column 0 and id at column 1. The caller owns the cursor and
        // must close it; it may be null.
        return resolver.query(uri, proj, null, null, null);
    }

    /**
     * Parses hour string into number of minutes.
     *      
     * @param time - String should be in form "HH:MM..."
     * @return number of minutes in the day
     */
    public static int parseHour(String time) {
        // Fixed positions: hours at 0-1 and minutes at 3-4, with the separator unchecked. "14:35"
        // gives 14*60+35 = 875. Shorter strings throw StringIndexOutOfBoundsException.
        int timeHour = Integer.valueOf(time.substring(0, 2));
        int timeMinute = Integer.valueOf(time.substring(3, 5));
        return (timeHour * 60) + timeMinute;
    }
}
