/*
 * Checks three rules the film screens rely on: the order of genre names from ViewDecoder, when
 * CachingHttpClient may serve a picture from its cache, and the time order of
 * CinemasWithFilmCursorAdapter. Each test builds its input directly, as a MatrixCursor or as rows
 * inserted through the content resolver, instead of running an update.
 */
package pl.wp.cinemabrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.apache.http.client.methods.HttpGet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.cinemabrowser.http.CacheManager;
import pl.wp.cinemabrowser.http.CachingHttpClient;

/** The rules that the films jobs rest on. */
@RunWith(AppTestRunner.class)
public class FilmRulesTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void genreTextFollowsTheDecoderOrder() {
        // Drops the first two projection columns, leaving only the genre flag columns that
        // getGenre reads.
        String[] columns = Arrays.copyOfRange(ScheduleContract.Projections.FILM_GENRE, 2,
                ScheduleContract.Projections.FILM_GENRE.length);
        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] row = new Object[columns.length];
        // The first row has every flag at 0; the second row sets sci_fi and dramat to 1.
        Arrays.fill(row, 0);
        cursor.addRow(row);
        row[Arrays.asList(columns).indexOf("sci_fi")] = 1;
        row[Arrays.asList(columns).indexOf("dramat")] = 1;
        cursor.addRow(row);

        cursor.moveToFirst();
        assertEquals("", new ViewDecoder().getGenre(cursor));
        cursor.moveToNext();
        // Genre names follow the decoder's order, not the order the flags were set, and are joined
        // by a comma and a space.
        assertEquals("dramat, sci-fi", new ViewDecoder().getGenre(cursor));
    }

    @Test
    public void pictureComesFromTheCacheOnlyWhileFresh() {
        // The cache works through the resolver, so it must be given one before the client is used.
        CacheManager.getInstance().setContentResolver(resolver);
        String url = "http://film.wp.pl/app/img/poster/102.png";
        assertNotNull(new CachingHttpClient().getBitmap(new HttpGet(url)));

        server.stop();
        // With the server down, the same address is served from the cache.
        assertNotNull(new CachingHttpClient().getBitmap(new HttpGet(url)));

        ContentValues expired = new ContentValues();
        expired.put(ScheduleContract.CacheColumns.EXPIRES, 0);
        // EXPIRES 0 marks the cached row as expired; the update count of 1 shows that exactly one
        // row was cached.
        assertEquals(1, resolver.update(ScheduleContract.Cache.buildUri(), expired, null, null));
        // The expired entry is not used and the server cannot answer, so no bitmap comes back.
        assertNull(new CachingHttpClient().getBitmap(new HttpGet(url)));
    }

    /**
     * Inserts the cinema with the given name in city 1, a day of film 5 there, and one hour row
     * per value.
     */
    private void seance(String cinemaId, String name, int... hours) {
        ContentValues cinema = new ContentValues();
        cinema.put("id", cinemaId);
        cinema.put("name", name);
        cinema.put("id_city", 1);
        resolver.insert(ScheduleContract.Cinema.buildUri(), cinema);
        ContentValues day = new ContentValues();
        day.put("id_film", 5);
        day.put("id_cinema", cinemaId);
        day.put("date", "2012-12-01");
        Uri schedule = resolver.insert(ScheduleContract.Schedule.buildUri(), day);
        for (int hour : hours) {
            ContentValues row = new ContentValues();
            row.put("schedule_id", schedule.getLastPathSegment());
            row.put("hour", hour);
            resolver.insert(ScheduleContract.ScheduleHour.buildUri(), row);
        }
    }

    @Test
    public void timeOrderPutsTheNearestSeanceFirstAndNoSeanceLast() {
        seance("1", "A", 900);
        seance("2", "B");
        seance("3", "C", 1000, 600);
        seance("4", "D", 900);
        Cursor cursor = resolver.query(ScheduleContract.Schedule.buildUriFilmId("5"),
                ScheduleContract.Projections.CINEMAS_WITH_FILM_SCHEDULE_CITY, null, null, "cinema.name ASC");

        CinemasWithFilmCursorAdapter adapter = new CinemasWithFilmCursorAdapter(
                RuntimeEnvironment.getApplication(), cursor, false);
        // The cursor holds A, B, C, D in name order. C's 600 goes first, A and D share 900 and
        // keep their name order, and B, with no hours, goes last, giving 2, 0, 3, 1.
        assertArrayEquals(new int[]{2, 0, 3, 1}, adapter.getSortTimeMap());
    }
}
