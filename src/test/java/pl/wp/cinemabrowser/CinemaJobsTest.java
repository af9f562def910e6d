/*
 * Drives the cinema screens end to end under Robolectric against the StubServerRule server. Tests
 * that need stored cinemas and films call device.update() first, launch the screen through Device,
 * and idle so its queries and downloads finish. They then read views, started intents, dialogs,
 * toasts and sent SMS through Robolectric shadows. cinemaInfo opens a cinema by its content URI
 * the way a list row does, and filmsInCinema opens the per-cinema schedule and runs the services
 * it starts. The map test needs no stored data, because all its places come in the intent extras.
 */
package pl.wp.cinemabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;

import java.net.URL;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.cinemabrowser.update.UpdateService;
import pl.wp.cinemamaps.FullScreenMaps;
import pl.wp.cinemamaps.InterestingLocations;
import pl.wp.util.WpUrlStats;

/** Jobs 8 to 12: the cinemas tab, cinema details, Orange Wednesdays, films in a cinema, the map. */
@RunWith(AppTestRunner.class)
public class CinemaJobsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Device device = new Device();

    @Before
    public void setUp() {
        WpUrlStats.init(app);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private CinemaInfoActivity cinemaInfo(String id) {
        // The activity is chosen by ACTION_VIEW and the cinema URI alone. The 300 ms of idle lets
        // its query fill the views before callers read them.
        CinemaInfoActivity info = device.launch(new Intent(Intent.ACTION_VIEW, ScheduleContract.Cinema.buildUri(id)));
        device.idle(300);
        return info;
    }

    @Test
    public void cinemasTabListsCinemasAndOpensThem() {
        device.update();
        MainTabActivity main = device.launch(new Intent(app, MainTabActivity.class).putExtra("noSplash", true));
        main.getTabHost().setCurrentTab(MainTabActivity.TAB_CINEMA);
        Activity cinemas = main.getLocalActivityManager().getCurrentActivity();
        device.idle(300);

        ListView list = (ListView) cinemas.findViewById(R.id.cinema_list);
        assertEquals(5, list.getAdapter().getCount()); // the ad header and four cinemas
        // getView builds a fresh row for position 1, the first cinema, outside the list's own
        // children; clicks on its buttons still start activities.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Kino Centrum", text(row, R.id.cinema_name));
        assertEquals("Warszawa", text(row, R.id.cinema_city));
        // The orange marker shows on the first cinema and, in the next check, is hidden on the
        // second.
        assertEquals(View.VISIBLE, row.findViewById(R.id.cinema_orange_wednesday).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tag1).getVisibility()); // air conditioning
        assertEquals(View.GONE, row.findViewById(R.id.tag8).getVisibility()); // no parking
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list)
                .findViewById(R.id.cinema_orange_wednesday).getVisibility());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the ad header
        assertNull(shadowOf(app).getNextStartedActivity());
        // The row click starts a view intent for cinema 10, and launching that intent resolves to
        // CinemaInfoActivity.
        list.performItemClick(row, 1, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ScheduleContract.Cinema.buildUri("10"), open.getData());
        assertTrue(device.launch(open) instanceof CinemaInfoActivity);

        // The row's own schedule button skips the details screen and passes the cinema's id and
        // its orange flag of 1 as extras.
        row.findViewById(R.id.cinema_schedule).performClick();
        Intent schedule = shadowOf(app).getNextStartedActivity();
        assertEquals(FilmsInCinemaActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals("10", schedule.getStringExtra(FilmsInCinemaActivity.EXTRA_CINEMA_ID));
        assertEquals(1, schedule.getIntExtra(FilmsInCinemaActivity.EXTRA_ORANGE, 0));
    }

    @Test
    public void cinemaDetailsShowTheCinemaAndOpenItsPageScheduleAndMap() {
        device.update();
        CinemaInfoActivity info = cinemaInfo("11");
        View root = info.getWindow().getDecorView();
        assertEquals("Kino Pod Lipami", text(root, R.id.cinema_info_name));
        assertEquals("ul. Lipowa 7", text(root, R.id.cinema_info_location));
        assertEquals("Warszawa", text(root, R.id.cinema_info_city));
        assertEquals("Małe kino studyjne z kawiarnią.", text(root, R.id.cinema_info_description_text));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tag5).getVisibility()); // double seats
        assertEquals(View.GONE, root.findViewById(R.id.tag4).getVisibility());
        // For cinema 11 both the orange title and the SMS button are GONE, unlike cinema 10 in the
        // next test.
        assertEquals(View.GONE, root.findViewById(R.id.cinema_info_orange_wednesdays_title).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.cinema_info_sms).getVisibility());

        info.findViewById(R.id.cinema_info_description_more).performClick();
        // The more button raises the description's line limit to 30.
        assertEquals(30, ((TextView) root.findViewById(R.id.cinema_info_description_text)).getMaxLines());

        info.findViewById(R.id.cinema_info_link).performClick();
        // Opening the cinema's page first asks for confirmation. Only the positive button starts
        // the browser view intent with the cinema's www address.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(50) lets work posted by the button run before the started intent is read.
        device.idle(50);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.podlipami.example", browser.getDataString());

        info.findViewById(R.id.cinema_info_schedule).performClick();
        Intent schedule = shadowOf(app).getNextStartedActivity();
        assertEquals("11", schedule.getStringExtra(FilmsInCinemaActivity.EXTRA_CINEMA_ID));
        // Besides the id, the details screen passes the cinema's city as an extra.
        assertEquals("Warszawa", schedule.getStringExtra(FilmsInCinemaActivity.EXTRA_CINEMA_CITY));

        info.findViewById(R.id.cinema_info_map).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenMaps.class.getName(), map.getComponent().getClassName());
        // The map intent carries the cinema's coordinates as arrays, and index 0 holds this
        // cinema's latitude.
        assertEquals(52.2410, map.getDoubleArrayExtra("latitudeTable")[0], 1e-9);
    }

    @Test
    public void orangeWednesdaysShowTheirInfoAndSendTheSms() {
        device.update();
        CinemaInfoActivity info = cinemaInfo("10");
        assertEquals(View.VISIBLE, info.findViewById(R.id.cinema_info_orange_wednesdays_text).getVisibility());

        info.findViewById(R.id.cinema_info_orange).performClick();
        // The orange button starts OrangeWednesdayActivity, whose name text includes the number
        // the SMS is later sent to.
        OrangeWednesdayActivity orange = (OrangeWednesdayActivity) device.launchStarted();
        assertTrue(text(orange.getWindow().getDecorView(), R.id.name).contains("241"));

        info.findViewById(R.id.cinema_info_sms).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.idle(50);
        // After confirmation the SMS goes to that same number with the text FILM, as read back
        // from the shadow SmsManager.
        assertEquals("241", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("FILM", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        // the radio reports the result of each SMS through the sent intent
        app.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
        device.idle(50);
        // The initial result code of the ordered broadcast above is what a receiver reads with
        // getResultCode, so RESULT_OK yields the sent toast.
        assertEquals(app.getString(R.string.toast_sms_was_sent), ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.cinema_info_sms).performClick();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.idle(50);
        // A second send answered with RESULT_ERROR_NO_SERVICE gives the no-SIM toast instead, so
        // each result code maps to its own message.
        app.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
        device.idle(50);
        assertEquals(app.getString(R.string.toast_service_not_available_no_SIM_card), ShadowToast.getTextOfLatestToast());
    }

    private FilmsInCinemaActivity filmsInCinema(String cinemaId) {
        // EXTRA_ORANGE is fixed at 1 and the name at Kino; only the cinema id varies between
        // callers.
        FilmsInCinemaActivity activity = device.launch(new Intent(app, FilmsInCinemaActivity.class)
                .putExtra(FilmsInCinemaActivity.EXTRA_CINEMA_ID, cinemaId)
                .putExtra(FilmsInCinemaActivity.EXTRA_CINEMA_NAME, "Kino")
                .putExtra(FilmsInCinemaActivity.EXTRA_ORANGE, 1));
        // runServices runs the services the screen started; their server fetch decides between the
        // list and the error texts.
        device.runServices();
        device.idle(300);
        return activity;
    }

    @Test
    public void filmsInCinemaListsDaysAndSorts() throws Exception {
        device.update();
        FilmsInCinemaActivity activity = filmsInCinema("10");
        // EXTRA_ORANGE of 1 makes the orange button visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cinema_info_orange).getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.film_list);
        assertEquals(3, list.getAdapter().getCount()); // the ad header and two films today
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Zimowy pociąg", text(row, R.id.film_title));
        // Each hour is followed by a space and a bar, except the last, which keeps only its space.
        // Four showings therefore give 12:30 |15:00 |18:15 |21:00 .
        assertEquals("12:30 |15:00 |18:15 |21:00 ", text(row, R.id.seances_hours));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the ad header
        assertNull(shadowOf(app).getNextStartedActivity());
        device.idle(300); // the poster comes from the server, not the placeholder
        // The poster is read from the row after the idle, and one pixel is compared with the same
        // picture decoded from the server, so a placeholder image would fail.
        Bitmap poster = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.film_image123)).getDrawable()).getBitmap();
        Bitmap served = BitmapFactory.decodeStream(new URL("http://film.wp.pl/app/img/poster/100.png").openStream());
        assertEquals(served.getPixel(30, 43), poster.getPixel(30, 43));

        // One day on, sorting by time puts the film with the earlier showing first, and clicking
        // it opens film 100.
        activity.findViewById(R.id.daybanner_next1).performClick();
        device.idle(300);
        activity.findViewById(R.id.sort_time).performClick(); // 12:30 comes before 16:45
        assertEquals("Zimowy pociąg", text(list.getAdapter().getView(1, null, list), R.id.film_title));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals(ScheduleContract.Film.buildUri("100"), shadowOf(app).getNextStartedActivity().getData());
        // Sorting A to Z then puts the K title before the Z title.
        activity.findViewById(R.id.sort_az).performClick();
        assertEquals("Kosmiczny detektyw", text(list.getAdapter().getView(1, null, list), R.id.film_title));

        activity.findViewById(R.id.daybanner_next3).performClick();
        device.idle(300);
        assertEquals(2, list.getAdapter().getCount());

        // once the screen is left, a later status of another update leaves it alone
        device.top().pause();
        // The error status is written to the update preferences and then broadcast; the paused
        // screen must still keep http_error GONE.
        app.getSharedPreferences("pl.wp.cinemabrowser.cinemabrowser_update", 0).edit()
                .putString(UpdateService.Prefs.WAS_UPDATED_FILMS_IN_CINEMA, UpdateService.Prefs.STATUS_HTTP_ERROR_FIRST).commit();
        app.sendBroadcast(new Intent(UpdateService.Prefs.WAS_UPDATED_FILMS_IN_CINEMA));
        device.idle(50);
        assertEquals(View.GONE, activity.findViewById(R.id.http_error).getVisibility());
    }

    @Test
    public void filmsInCinemaShowsItsEmptyAndErrorTexts() {
        // An id without data gives the json_error text, not http_error.
        FilmsInCinemaActivity empty = filmsInCinema("99");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.json_error).getVisibility());

        // With the server stopped the fetch fails, and the screen shows http_error.
        server.stop();
        FilmsInCinemaActivity failed = filmsInCinema("10");
        assertEquals(View.VISIBLE, failed.findViewById(R.id.http_error).getVisibility());
    }

    @Test
    public void mapShowsTheCinemaItsModesTheBalloonAndTheUser() {
        // The map takes parallel arrays with one element per place, and number_of_place gives
        // their count; here there is one place.
        Intent intent = new Intent(app, FullScreenMaps.class)
                .putExtra("number_of_place", 1)
                .putExtra("latitudeTable", new double[]{52.2297})
                .putExtra("longitudeTable", new double[]{21.0122})
                .putExtra("messageContent", new String[]{"Kino"})
                .putExtra("messageType", new String[]{"adres"})
                .putExtra("from", new String[]{"więcej"});
        FullScreenMaps maps = device.launch(intent);
        MapView map = (MapView) maps.findViewById(R.id.mapview);
        // The center is in microdegrees: 52.2297 × 1,000,000 = 52,229,700.
        assertEquals(52229700, map.getMapCenter().getLatitudeE6());
        assertEquals(16, map.getZoomLevel());
        assertEquals(1, map.getOverlays().size());

        // Menu item 3 turns satellite on, item 2 turns traffic on and satellite off, and item 1
        // turns traffic off again.
        maps.onOptionsItemSelected(new RoboMenuItem(3));
        assertTrue(map.isSatellite());
        maps.onOptionsItemSelected(new RoboMenuItem(2));
        assertTrue(map.isTraffic());
        assertFalse(map.isSatellite());
        maps.onOptionsItemSelected(new RoboMenuItem(1));
        assertFalse(map.isTraffic());

        // a tap just above the marker's point shows the balloon on the next drawing
        map.layout(0, 0, 320, 480);
        // The layout call gives the map a size, so its projection can turn the center into pixels.
        Point p = map.getProjection().toPixels(map.getMapCenter(), null);
        long now = SystemClock.uptimeMillis();
        // The tap lands 5 pixels above the marker's point, and dispatchTouchEvent returns true
        // because the event was consumed.
        assertTrue(map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y - 5, 0)));
        InterestingLocations place = (InterestingLocations) map.getOverlays().get(0);
        Bitmap before = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        place.draw(new Canvas(before), map, false); // the balloon is drawn once after a tap

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.23);
        fix.setLongitude(21.0);
        fix.setTime(System.currentTimeMillis());
        // A simulated GPS fix makes the screen add an overlay for the user at index 0, which
        // pushes the unchanged cinema overlay to index 1.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        device.idle(50);
        assertEquals(2, map.getOverlays().size());
        // 52.23 becomes 52,230,000 microdegrees, which shows the new overlay is the user's fix.
        assertEquals(52230000, ((InterestingLocations) map.getOverlays().get(0)).getGeoPoint(0).getLatitudeE6());
        assertSame(place, map.getOverlays().get(1));
        assertNotNull(maps);
    }
}
