/*
 * Runs the film screens end to end against the stub server: the films tab list, film details, the
 * picture gallery and the list of cinemas that show a film. Each test launches screens through
 * Device and runs the services they start. It then idles until downloads and database writes
 * finish, and asserts on views and started intents. server.stop() causes network failures, and
 * server.mainThreadRequests shows whether any request was made on the main thread.
 */
package pl.wp.cinemabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.cinemabrowser.gui.CheckableImageView;
import pl.wp.cinemabrowser.update.UpdateService;
import pl.wp.util.WpUrlStats;

/** Jobs 4 to 7: the films tab, film details, the gallery and the cinemas showing a film. */
@RunWith(AppTestRunner.class)
public class FilmJobsTest {
    /**
     * Answers the app's HTTP requests; once stopped, later requests fail.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Device device = new Device();

    @Before
    public void setUp() {
        // Initialises WpUrlStats with the application before any screen is launched.
        WpUrlStats.init(app);
    }

    private FilmActivity filmsTab() {
        // Launches the main tabs with the noSplash extra. The cast that follows needs the films
        // tab to be the current tab right after launch.
        MainTabActivity main = device.launch(new Intent(app, MainTabActivity.class).putExtra("noSplash", true));
        return (FilmActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void filmsTabListsFilmsAndOpensThem() {
        FilmActivity films = filmsTab();
        // Before the update service has run, the updating view is shown.
        assertEquals(View.VISIBLE, films.findViewById(R.id.updating).getVisibility());
        device.runServices();
        device.idle(300);

        ListView list = (ListView) films.findViewById(R.id.film_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(5, list.getAdapter().getCount()); // the ad header and four films
        // Position 1 holds the first film, because position 0 is the header.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Kosmiczny detektyw", text(row, R.id.film_title));
        assertEquals("akcji, komedia, sci-fi", text(row, R.id.film_genre));
        assertEquals("USA 2012", text(row, R.id.film_country));
        assertEquals("98", text(row, R.id.film_duration));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the ad header
        // Tapping the header starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        list.performItemClick(row, 1, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ScheduleContract.Film.buildUri("101"), open.getData());
        // The film URI resolves to FilmInfoActivity through its type.
        assertTrue(device.launch(open) instanceof FilmInfoActivity);

        // The row's cinemas button opens CinemasWithFilmActivity by class name and passes the film
        // id as an extra.
        row.findViewById(R.id.film_cinemas).performClick();
        Intent cinemas = shadowOf(app).getNextStartedActivity();
        assertEquals(CinemasWithFilmActivity.class.getName(), cinemas.getComponent().getClassName());
        assertEquals("101", cinemas.getStringExtra(CinemasWithFilmActivity.EXTRA_FILM_ID));
    }

    @Test
    public void filmsTabShowsTheErrorAfterAFailedFirstUpdate() {
        // Stopping the server before launch makes the very first update fail.
        server.stop();
        FilmActivity films = filmsTab();
        device.runServices();
        device.idle(200);
        assertEquals(View.VISIBLE, films.findViewById(R.id.film_http_error).getVisibility());
        // On failure the updating view is hidden and the error view is shown instead.
        assertEquals(View.GONE, films.findViewById(R.id.updating).getVisibility());
    }

    @Test
    public void filmDetailsShowTextsPosterTogglesGalleryAndTrailer() throws Exception {
        // Runs a full update first so the film's data is stored before its page opens.
        device.update();
        FilmInfoActivity info = device.launch(new Intent(Intent.ACTION_VIEW, ScheduleContract.Film.buildUri("100")));
        device.idle(300);

        assertEquals("Zimowy pociąg", text(info.getWindow().getDecorView(), R.id.film_info_title));
        assertEquals("Winter Train", text(info.getWindow().getDecorView(), R.id.film_info_title_original));
        assertEquals("Polska 2012", text(info.getWindow().getDecorView(), R.id.film_info_country));
        assertEquals("dramat, obyczajowy", text(info.getWindow().getDecorView(), R.id.film_info_genre));
        assertEquals("112", text(info.getWindow().getDecorView(), R.id.film_info_duration));
        assertTrue(text(info.getWindow().getDecorView(), R.id.film_info_actors_text).startsWith("Jan Nowak"));

        TextView description = (TextView) info.findViewById(R.id.film_info_description_text);
        assertEquals(View.VISIBLE, description.getVisibility());
        // Each click on the more toggle switches the description between 30 and 5 lines and flips
        // the checked state of its button.
        info.findViewById(R.id.film_info_description_more).performClick();
        assertEquals(30, description.getMaxLines());
        assertTrue(((CheckableImageView) info.findViewById(R.id.film_info_description_more_button)).isChecked());
        info.findViewById(R.id.film_info_description_more).performClick();
        assertEquals(5, description.getMaxLines());

        info.findViewById(R.id.film_info_trailer_image).performClick();
        Intent trailer = shadowOf(app).getNextStartedActivity();
        assertEquals("video/*", trailer.getType());
        assertEquals("http://film.wp.pl/app/trailer/100.mp4", trailer.getDataString());

        Gallery gallery = (Gallery) info.findViewById(R.id.film_info_gallery);
        assertEquals(2, gallery.getAdapter().getCount()); // the first gallery picture is not listed
        // Building a thumbnail view only starts its download; the drawable appears after idling.
        View thumbnail = gallery.getAdapter().getView(1, null, gallery);
        assertEquals("[]", server.mainThreadRequests.toString()); // pictures come in the background
        device.idle(300);
        assertNotNull(((ImageView) thumbnail).getDrawable());
        Bitmap poster = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.film_info_image)).getDrawable()).getBitmap();
        Bitmap served = BitmapFactory.decodeStream(new URL("http://film.wp.pl/app/img/poster/100.png").openStream());
        // Comparing one pixel with the same point of the image decoded straight from the poster's
        // address shows that the displayed poster is the served image.
        assertEquals(served.getPixel(30, 43), poster.getPixel(30, 43));
        gallery.performItemClick(thumbnail, 1, 1);
        Intent pictures = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), pictures.getComponent().getClassName());
        // The gallery passes every big-picture address along with the tapped position, so
        // GalleryActivity can open at picture 1.
        assertEquals("http://film.wp.pl/app/img/gallery/100-3-h.png", pictures.getStringArrayExtra("bigPictures")[1]);
        assertEquals(1, pictures.getIntExtra("position", -1));
    }

    @Test
    public void galleryShowsTheTappedPicture() {
        String base = "http://film.wp.pl/app/img/gallery/100-";
        Intent intent = new Intent(app, GalleryActivity.class)
                .putExtra("smallPictures", new String[]{base + "2-l.png", base + "3-l.png"})
                .putExtra("bigPictures", new String[]{base + "2-h.png", base + "3-h.png"})
                .putExtra("position", 0);
        GalleryActivity gallery = device.launch(intent);
        device.idle(300);
        ImageView big = (ImageView) gallery.findViewById(R.id.film_gallery_item);
        // Keeps one pixel of the first big picture so that a later change of picture can be
        // detected.
        int first = ((BitmapDrawable) big.getDrawable()).getBitmap().getPixel(1, 1);

        Gallery thumbnails = (Gallery) gallery.findViewById(R.id.film_gallery);
        assertEquals(2, thumbnails.getAdapter().getCount());
        thumbnails.getAdapter().getView(1, null, thumbnails);
        assertEquals("[]", server.mainThreadRequests.toString()); // thumbnails come in the background
        // Tapping the second thumbnail loads its big picture, which must be 320 pixels wide and
        // differ at the kept pixel.
        thumbnails.performItemClick(thumbnails.getAdapter().getView(1, null, thumbnails), 1, 1);
        device.idle(300);
        assertEquals(320, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
        assertNotEquals(first, ((BitmapDrawable) big.getDrawable()).getBitmap().getPixel(1, 1));
    }

    /**
     * Opens the cinema list for a film id, runs the services it starts and waits for the list to
     * fill.
     */
    private CinemasWithFilmActivity cinemasWithFilm(String filmId) {
        CinemasWithFilmActivity activity = device.launch(new Intent(app, CinemasWithFilmActivity.class)
                .putExtra(CinemasWithFilmActivity.EXTRA_FILM_ID, filmId)
                .putExtra(CinemasWithFilmActivity.EXTRA_FILM_TITLE, "Film"));
        device.runServices();
        device.idle(300);
        return activity;
    }

    /**
     * Index 1 skips the ad header at index 0.
     */
    private static String firstCinema(ListView list) {
        return text(list.getAdapter().getView(1, null, list), R.id.cinema_name);
    }

    @Test
    public void cinemasWithFilmListsDaysAndSorts() {
        device.update();
        CinemasWithFilmActivity activity = cinemasWithFilm("101");
        ListView list = (ListView) activity.findViewById(R.id.cinema_list);
        assertEquals(3, list.getAdapter().getCount()); // the ad header and two cinemas today
        View rynek = null;
        for (int i = 1; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.cinema_name).equals("Kino Rynek")) rynek = row;
        }
        // Each hour is written as HH:MM followed by a space, and hours are separated by a bar.
        assertEquals("14:00 |19:45 ", text(rynek, R.id.seances_hours));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the ad header
        assertNull(shadowOf(app).getNextStartedActivity());

        activity.findViewById(R.id.daybanner_next1).performClick(); // tomorrow, by time: 14:00 first
        device.idle(300);
        assertEquals("Kino Rynek", firstCinema(list));
        // Sorting by name takes effect without idling, because it reorders rows that are already
        // loaded.
        activity.findViewById(R.id.sort_az).performClick();
        assertEquals("Kino Centrum", firstCinema(list));

        activity.findViewById(R.id.daybanner_next2).performClick(); // only Kino Centrum plays it
        device.idle(300);
        // The count of 2 is the header and one cinema.
        assertEquals(2, list.getAdapter().getCount());

        // leaving and coming back keeps the chosen day, and later statuses leave the screen alone
        device.top().pause().stop();
        // Writes an error status and sends its key as a broadcast while the screen is stopped; the
        // error view must stay hidden.
        app.getSharedPreferences("pl.wp.cinemabrowser.cinemabrowser_update", 0).edit()
                .putString(UpdateService.Prefs.WAS_UPDATED_CINEMAS_WITH_FILM, UpdateService.Prefs.STATUS_HTTP_ERROR_FIRST).commit();
        app.sendBroadcast(new Intent(UpdateService.Prefs.WAS_UPDATED_CINEMAS_WITH_FILM));
        device.idle(50);
        assertEquals(View.GONE, activity.findViewById(R.id.http_error).getVisibility());
        // After the restart the list must still show the day chosen earlier, so the count stays at
        // 2.
        device.top().restart().start().resume();
        device.idle(300);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void cinemasWithFilmShowsItsEmptyAndErrorTexts() {
        // Film 999 has no cinemas, so the json_error view is shown.
        CinemasWithFilmActivity empty = cinemasWithFilm("999");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.json_error).getVisibility());

        // With the server down the same screen shows the HTTP error and hides the list.
        server.stop();
        CinemasWithFilmActivity failed = cinemasWithFilm("101");
        assertEquals(View.VISIBLE, failed.findViewById(R.id.http_error).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.cinema_list).getVisibility());
    }
}
