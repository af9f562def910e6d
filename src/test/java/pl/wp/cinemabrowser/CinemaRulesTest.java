/*
 * Checks two cinema rules through the app's content provider: how the contact text is built from a
 * cinema's phone and e-mail, and in what order the films-in-cinema adapter ranks films by their
 * seance hours. Each test first inserts rows through the shared ContentResolver. It then reads
 * them back the way the app does, either through a launched CinemaInfoActivity or through a query
 * wrapped in FilmsInCinemaCursorAdapter.
 */
package pl.wp.cinemabrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import pl.wp.cinemabrowser.db.ScheduleContract;

/** The rules that the cinema jobs rest on. */
@RunWith(AppTestRunner.class)
public class CinemaRulesTest {
    /**
     * All inserts and queries go through this resolver, so they reach the app's provider by the
     * ScheduleContract URIs.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Inserts a cinema with only the fields these tests vary. Its name becomes "Kino " plus the
     * id, the city is fixed at 1 and the other text fields are left empty.
     */
    private void cinema(String id, String phone, String email) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", "Kino " + id);
        values.put("street", "");
        values.put("id_city", 1);
        values.put("phone", phone);
        values.put("email", email);
        values.put("www", "");
        values.put("info", "");
        resolver.insert(ScheduleContract.Cinema.buildUri(), values);
    }

    /**
     * Opens the cinema's page through an implicit VIEW intent, which Device resolves by the URI's
     * type. It gives the activity 200 ms to load, then returns the contact text view.
     */
    private View contact(String id) {
        Device device = new Device();
        CinemaInfoActivity info = device.launch(new Intent(Intent.ACTION_VIEW, ScheduleContract.Cinema.buildUri(id)));
        device.idle(200);
        return info.findViewById(R.id.cinema_info_contact_text);
    }

    @Test
    public void contactTextListsPhoneThenEmail() {
        // The three cinemas cover both fields, e-mail only, and neither.
        cinema("1", "22 100", "a@b.pl");
        cinema("2", "", "a@b.pl");
        cinema("3", "", "");

        assertEquals("Tel.:\t22 100\nE-mail:\ta@b.pl", ((TextView) contact("1")).getText().toString());
        // With no phone the Tel. part is dropped but the line break before E-mail stays, so the
        // text starts with a newline.
        assertEquals("\nE-mail:\ta@b.pl", ((TextView) contact("2")).getText().toString());
        // With neither value the contact view is hidden rather than shown empty.
        assertEquals(View.GONE, contact("3").getVisibility());
    }

    /**
     * Inserts the film with the given title, one schedule day in cinema 7, and one hour row per
     * value, each linked to that day by the id that the insert URI ends with. Passing no values
     * gives a film with no seances.
     */
    private void seance(String filmId, String title, int... hours) {
        ContentValues film = new ContentValues();
        film.put("id", filmId);
        film.put("title", title);
        resolver.insert(ScheduleContract.Film.buildUri(), film);
        ContentValues day = new ContentValues();
        day.put("id_film", filmId);
        day.put("id_cinema", 7);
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
    public void filmsInTimeOrderPutTheNearestSeanceFirstAndNoSeanceLast() {
        seance("1", "A", 1200);
        seance("2", "B");
        seance("3", "C", 1300, 700);
        // Rows come back in title order: A at 0, B at 1, C at 2.
        Cursor cursor = resolver.query(ScheduleContract.Schedule.buildUriCinemaId("7"),
                ScheduleContract.Projections.FILMS_IN_CINEMA_SCHEDULE, null, null, "film.title ASC");

        FilmsInCinemaCursorAdapter adapter = new FilmsInCinemaCursorAdapter(
                RuntimeEnvironment.getApplication(), cursor, false);
        // The map lists cursor positions in time order. C's smallest hour, 700, comes before A's
        // 1200, and B, with no hours, goes last, giving 2, 0, 1.
        assertArrayEquals(new int[]{2, 0, 1}, adapter.getSortTimeMap());
    }
}
