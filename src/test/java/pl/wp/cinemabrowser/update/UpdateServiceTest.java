/*
 * Runs UpdateService and checks what it writes to the schedule database and to its status
 * preferences. The data comes from a stub server. Each run builds the service with Robolectric and
 * calls onHandleIntent directly, so the work finishes before the assertions. Results are read back
 * through the content resolver, mostly as a single column. Two tests skip the service and feed
 * JSON straight to the seance handlers to check how days without hours are stored.
 */
package pl.wp.cinemabrowser.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pl.wp.cinemabrowser.AppTestRunner;
import pl.wp.cinemabrowser.StubServerRule;
import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.cinemabrowser.json.CinemasWithFilmJsonHandler;
import pl.wp.cinemabrowser.json.FilmsInCinemaJsonHandler;
import pl.wp.util.WpUrlStats;

@RunWith(AppTestRunner.class)
public class UpdateServiceTest {
    /**
     * JUnit creates a new test object for each test method, and with it a new rule instance.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        WpUrlStats.init(context);
    }

    private void run(Intent intent) {
        // create() only runs onCreate, so the intent is handled by this direct call on the test
        // thread before run returns.
        Robolectric.buildService(UpdateService.class, intent).create().get().onHandleIntent(intent);
    }

    private String status(String key) {
        // Statuses are kept in the private preferences named by
        // UpdateService.Prefs.CINEMABROWSER_UPDATE, and a key that was never written reads as
        // null.
        return context.getSharedPreferences(UpdateService.Prefs.CINEMABROWSER_UPDATE, Context.MODE_PRIVATE)
                .getString(key, null);
    }

    /** One column of the rows, in the order of the record ids (hours and links: in their own order). */
    private List<String> column(Uri uri, String column, String selection) {
        List<String> values = new ArrayList<String>();
        // Examples: "hour" sorts by "hour ASC", "id_cinema" by "id_cinema ASC", and any other
        // column, such as "title" or "_id", by "id ASC".
        Cursor c = resolver.query(uri, new String[]{column}, selection, null,
                column.equals("hour") || column.startsWith("id_") ? column + " ASC" : "id ASC");
        while (c.moveToNext()) values.add(c.getString(0));
        c.close();
        return values;
    }

    @Test
    public void firstRunFillsCitiesFilmsAndCinemas() {
        run(new Intent(Intent.ACTION_RUN));

        // These counts and ids are the stub server's data: 3 cities, films 100 to 103 and cinemas
        // 10, 11, 20 and 30.
        assertEquals(3, resolver.query(ScheduleContract.City.buildUri(), null, null, null, null).getCount());
        assertEquals("[100, 101, 102, 103]", column(ScheduleContract.Film.buildUri(), "id", null).toString());
        assertEquals("[10, 11, 20, 30]", column(ScheduleContract.Cinema.buildUri(), "id", null).toString());
        // Genres and tags are read as one flag column per value, so film 101 must have sci_fi set
        // and cinema 10 must have dolby set.
        assertEquals("[1]", column(ScheduleContract.FilmGenre.buildUriAll(), "sci_fi", "id = 101").toString());
        assertEquals("[1]", column(ScheduleContract.CinemaTag.buildUriAll(), "dolby", "id = 10").toString());
        // With no earlier update, the status is the first-time variant rather than plain
        // STATUS_UPDATED.
        assertEquals(UpdateService.Prefs.STATUS_UPDATED_FIRST, status(UpdateService.Prefs.WAS_UPDATED_FILMS));
        assertEquals(UpdateService.Prefs.STATUS_UPDATED_FIRST, status(UpdateService.Prefs.WAS_UPDATED_CINEMAS));
    }

    @Test
    public void secondRunFetchesChangedRecordsAndDropsRemovedOnes() throws Exception {
        run(new Intent(Intent.ACTION_RUN));
        // These are the provider's row ids in film-id order, used to tell kept rows from replaced
        // ones after the second run.
        List<String> rowIds = column(ScheduleContract.Film.buildUri(), "_id", null);

        // In the stub server's data, changing a line changes the MD5 hash it reports for that
        // record. A line that starts with # is skipped, so film 103 and cinema 30 drop out of its
        // next answers.
        server.edit("film|101|Kosmiczny detektyw", "film|101|Kosmiczny detektyw 2");
        server.edit("film|103|", "#film|103|");
        server.edit("cinema|30|", "#cinema|30|");
        run(new Intent(Intent.ACTION_RUN));

        // The removed film 103 is deleted rather than kept.
        assertEquals("[100, 101, 102]", column(ScheduleContract.Film.buildUri(), "id", null).toString());
        assertEquals("[Kosmiczny detektyw 2]", column(ScheduleContract.Film.buildUri("101"), "title", null).toString());
        List<String> after = column(ScheduleContract.Film.buildUri(), "_id", null);
        // unchanged films were not fetched again, so they keep their rows
        assertEquals(rowIds.get(0), after.get(0));
        assertEquals(rowIds.get(2), after.get(2));
        // Film 101 has a new hash, so it was fetched again and stored as a new row.
        assertNotEquals(rowIds.get(1), after.get(1));
        assertEquals("[10, 11, 20]", column(ScheduleContract.Cinema.buildUri(), "id", null).toString());
        // A second successful run records plain STATUS_UPDATED instead of the first-time status.
        assertEquals(UpdateService.Prefs.STATUS_UPDATED, status(UpdateService.Prefs.WAS_UPDATED_CINEMAS));
    }

    @Test
    public void cinemasWithFilmStoresSeancesWithTheirHours() {
        run(new Intent(Intent.ACTION_RUN));
        run(new Intent(UpdateService.GET_CINEMAS_WITH_FILM).putExtra(UpdateService.FILM_ID_NAME, 101));

        assertEquals(UpdateService.Prefs.STATUS_UPDATED_FIRST, status(UpdateService.Prefs.WAS_UPDATED_CINEMAS_WITH_FILM));
        // The stub server counts seance dates from today, so the expected day is today in
        // yyyy-MM-dd form. A like pattern with no wildcard matches only that date.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        Cursor c = resolver.query(ScheduleContract.Schedule.buildUriFilmId("101"),
                ScheduleContract.Projections.CINEMAS_WITH_FILM_SCHEDULE_CITY, "date like ?",
                new String[]{today}, "cinema.name ASC");
        // Two cinemas show film 101 today, and sorted by name, Kino Centrum comes first.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Kino Centrum", c.getString(c.getColumnIndex("cinemaName")));
        // These are the hours of that cinema's schedule row, found through the schedule_id column
        // of the joined cursor.
        List<String> hours = column(ScheduleContract.ScheduleHour.buildUri(
                c.getString(c.getColumnIndex("schedule_id"))), "hour", null);
        c.close();
        // Hours are stored as minutes after midnight, as the 12:30 to 750 case below shows, so
        // 1005 and 1230 are 16:45 and 20:30.
        assertEquals("[1005, 1230]", hours.toString());
    }

    @Test
    public void aDayWithoutHoursIsSkippedAndTheNextDaysKeepTheirHours() {
        // The day object is left without its closing brace, so it can be finished with or without
        // an hours array.
        String day = "{\"date\": \"2012-12-20\", \"name\": \"czwartek\"";
        String noHours = day + "}";
        String hours = day + ", \"hours\": [{\"v\": \"12:30\"}]}";
        // Cinema 10 has only a day without hours, so it gets no schedule row. Cinema 11 gets one,
        // with 12:30 stored as 12 × 60 + 30 = 750.
        new CinemasWithFilmJsonHandler().parseAndApply("[{\"id\": 100, \"cinemas\": ["
                + "{\"id\": 10, \"days\": [" + noHours + "]}, {\"id\": 11, \"days\": [" + hours + "]}]}]", resolver);
        assertEquals("[11]", column(ScheduleContract.Schedule.buildUri(), "id_cinema", null).toString());
        assertEquals("[750]", column(ScheduleContract.ScheduleHour.buildUri(), "hour", null).toString());

        // This is the same case seen from the cinema side. Afterwards only one schedule row, for
        // film 101, remains, so the row that the previous apply stored for film 100 at cinema 11
        // is gone.
        new FilmsInCinemaJsonHandler().parseAndApply("[{\"id\": 10, \"films\": ["
                + "{\"id\": 100, \"days\": [" + noHours + "]}, {\"id\": 101, \"days\": [" + hours + "]}]}]", resolver);
        assertEquals("[101]", column(ScheduleContract.Schedule.buildUri(), "id_film", null).toString());
        assertEquals("[750]", column(ScheduleContract.ScheduleHour.buildUri(), "hour", null).toString());
    }

    @Test
    public void unknownFilmGivesEmptyJsonStatus() {
        // There is no first run, and for the unknown film 999 the stub server answers [], which
        // the service records as empty JSON.
        run(new Intent(UpdateService.GET_CINEMAS_WITH_FILM).putExtra(UpdateService.FILM_ID_NAME, 999));
        assertEquals(UpdateService.Prefs.STATUS_EMPTY_JSON, status(UpdateService.Prefs.WAS_UPDATED_CINEMAS_WITH_FILM));
    }

    @Test
    public void stoppedServerGivesHttpErrorFirst() {
        // With the server stopped, both a single-cinema request and a full run record the
        // first-time HTTP error status.
        server.stop();
        run(new Intent(UpdateService.GET_FILMS_IN_CINEMA).putExtra(UpdateService.CINEMA_ID_NAME, 10));
        assertEquals(UpdateService.Prefs.STATUS_HTTP_ERROR_FIRST, status(UpdateService.Prefs.WAS_UPDATED_FILMS_IN_CINEMA));
        run(new Intent(Intent.ACTION_RUN));
        assertEquals(UpdateService.Prefs.STATUS_HTTP_ERROR_FIRST, status(UpdateService.Prefs.WAS_UPDATED_FILMS));
    }

    @Test
    public void filmsInCityMarksOnlyThatCitysFilms() {
        run(new Intent(Intent.ACTION_RUN));
        // The films marked incurrentcity = 1 are exactly those with a seance in a cinema of city
        // 2, as the stub server reckons them.
        run(new Intent(UpdateService.GET_FILMS_IN_CITY).putExtra(UpdateService.CITY_ID, 2));
        assertEquals("[101, 103]", column(ScheduleContract.Film.buildUri(), "id", "incurrentcity = 1").toString());
    }
}
