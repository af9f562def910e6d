/*
 * Exercises the schedule content provider through the ContentResolver. It covers insert and lookup
 * of a city by id and by name, replacement on a repeated id, delete with an empty selection,
 * default tag flags, and rejection of writes on a join URI.
 */
package pl.wp.cinemabrowser.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import pl.wp.cinemabrowser.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ScheduleContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a city row from its id and name, the two columns these tests use.
     */
    private ContentValues city(String id, String name) {
        ContentValues values = new ContentValues();
        values.put("id_city", id);
        values.put("name", name);
        return values;
    }

    @Test
    public void insertedRowComesBackThroughItsUri() {
        Uri uri = resolver.insert(ScheduleContract.City.buildUri(), city("7", "Łódź"));
        // The returned URI is the row URI built from id_city "7".
        assertEquals(ScheduleContract.City.buildUri("7"), uri);

        Cursor c = resolver.query(uri, ScheduleContract.Projections.CITY, null, null, null);
        c.moveToFirst();
        assertEquals("Łódź", c.getString(c.getColumnIndex("name")));
        c.close();
        // The by-name URI finds the same single row.
        c = resolver.query(ScheduleContract.City.buildUriName("Łódź"), ScheduleContract.Projections.CITY, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void replaceOverwritesAndEmptySelectionDeletesAll() {
        resolver.bulkInsert(ScheduleContract.City.buildUri(), new ContentValues[]{city("1", "A"), city("2", "B")});
        // A second row with id_city 1 replaces the first. There are still 2 rows, and the first by
        // id ascending now reads "C".
        resolver.insert(ScheduleContract.City.buildUri(), city("1", "C"));

        Cursor c = resolver.query(ScheduleContract.City.buildUri(), null, null, null, "id_city ASC");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("C", c.getString(c.getColumnIndex("name")));
        c.close();

        // An empty selection deletes every row and reports the count, 2.
        assertEquals(2, resolver.delete(ScheduleContract.City.buildUri(), "", new String[]{}));
    }

    @Test
    public void unknownTagFlagsReadZero() {
        ContentValues tags = new ContentValues();
        tags.put("id_cinema", "5");
        tags.put("parking", "1");
        // Only parking is given; dolby is not in the values.
        resolver.insert(ScheduleContract.CinemaTag.buildUri(), tags);

        Cursor c = resolver.query(ScheduleContract.CinemaTag.buildUri("5"), ScheduleContract.Projections.CINEMA_TAG, null, null, null);
        c.moveToFirst();
        assertEquals("1", c.getString(c.getColumnIndex("parking")));
        // A flag that was never given reads as "0", not null.
        assertEquals("0", c.getString(c.getColumnIndex("dolby")));
        c.close();
    }

    @Test
    public void insertOnAJoinUriFails() throws InterruptedException {
        try {
            // buildUriAll gives a join URI, and both insert and bulkInsert on it throw
            // UnsupportedOperationException.
            resolver.insert(ScheduleContract.City.buildUriAll(), city("1", "A"));
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.bulkInsert(ScheduleContract.City.buildUriAll(), new ContentValues[]{city("1", "A")});
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        // the failed bulk insert left no transaction open, so another thread can write
        Thread writer = new Thread(() -> resolver.insert(ScheduleContract.City.buildUri(), city("2", "B")));
        // Daemon, so a writer stuck on an open transaction cannot keep the JVM alive. join waits
        // at most 5000 ms, and a thread still alive fails the test.
        writer.setDaemon(true);
        writer.start();
        writer.join(5000);
        assertFalse(writer.isAlive());
    }
}
