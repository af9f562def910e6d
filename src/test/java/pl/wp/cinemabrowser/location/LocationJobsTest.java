/*
 * Runs the location jobs against the app, with Robolectric's location manager feeding positions
 * and a shadowed Geocoder giving the address. A simulated location goes through the location
 * service into three places: the geolocation preference, the current-city flag on films and the
 * distance text on cinemas, which column reads back from the provider. Provider changes and
 * service commands are checked through the dialog, toast, current tab and whether the service
 * stopped itself. StubServerRule serves the app's data, and setUp switches geolocation on before
 * each test.
 */
package pl.wp.cinemabrowser.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import pl.wp.cinemabrowser.AppTestRunner;
import pl.wp.cinemabrowser.Device;
import pl.wp.cinemabrowser.MainTabActivity;
import pl.wp.cinemabrowser.R;
import pl.wp.cinemabrowser.StubServerRule;
import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.util.WpUrlStats;

/** Jobs 15 and 16: geolocation and distances, with Robolectric's location manager as the device. */
@RunWith(AppTestRunner.class)
@Config(shadows = LocationJobsTest.DeviceGeocoder.class)
public class LocationJobsTest {
    /** The device's geocoder: every Geocoder answers with the address the test sets. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so it holds across Geocoder instances and across tests until geocodeTo replaces
         * it. It is null before the first call.
         */
        static List<Address> answer;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored; every lookup returns the set answer.
            return answer;
        }
    }

    /**
     * Each test gets its own server and its own copy of the data.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final Device device = new Device();
    /**
     * The shadow is used to simulate locations and to switch providers off.
     */
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    @Before
    public void setUp() {
        WpUrlStats.init(app);
        device.update();
        // Geolocation is on before each launch. The test with both providers off expects the app
        // to switch it back off.
        prefs.edit().putBoolean(app.getString(R.string.key_geolocation_state), true).commit();
    }

    private static Location fix(double lat, double lon) {
        // A GPS location at the given position, with its time set to now.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private void geocodeTo(String city) {
        Address address = new Address(new Locale("pl"));
        address.setLocality(city);
        // The address carries only a locality, so geocodeTo(null) gives an address with no city.
        DeviceGeocoder.answer = Collections.singletonList(address);
    }

    private MainTabActivity mainWithLocation() {
        MainTabActivity main = device.launch(new Intent(app, MainTabActivity.class).putExtra("noSplash", true));
        device.runServices(); // the location service takes command 1
        device.idle(200);
        return main;
    }

    private List<String> column(String column, String selection) {
        List<String> values = new ArrayList<String>();
        // The "id" column is read from films and any other column from cinemas. Both are sorted by
        // id, so list positions are the same on every call.
        boolean film = column.equals("id");
        Cursor c = resolver.query(film ? ScheduleContract.Film.buildUri() : ScheduleContract.Cinema.buildUri(),
                new String[]{column}, selection, null, "id ASC");
        while (c.moveToNext()) values.add(c.getString(0));
        c.close();
        return values;
    }

    @Test
    public void aFixBecomesTheCityItsFilmsAndTheDistances() {
        MainTabActivity main = mainWithLocation();
        geocodeTo("Kraków");
        // The geocoder answer, not the coordinates, decides the city; the coordinates only feed
        // the distances.
        locations.simulateLocation(fix(50.0617, 19.9373));
        device.idle(500);

        assertEquals("Kraków", ((TextView) main.findViewById(R.id.bottombanner_location)).getText().toString());
        assertEquals("Kraków", prefs.getString(app.getString(R.string.key_geolocation), null));
        // Runs the services the new location started before reading the film flags.
        device.runServices();
        // Expects exactly films 101 and 103 to be flagged as showing in the current city.
        assertEquals("[101, 103]", column("id", "incurrentcity = 1").toString());
        List<String> distances = column("distance", null);
        // The third cinema by id is near the location and is counted in metres, the first is far
        // and counted in kilometres. The message argument shows the actual text on failure.
        assertTrue(distances.get(2), distances.get(2).matches("Odległość \\d+ m")); // Kino Rynek
        assertTrue(distances.get(0), distances.get(0).matches("Odległość \\d+ km")); // Warszawa

        // a finished cinemas update writes the distances again
        device.update();
        device.idle(300);
        assertTrue(column("distance", null).get(2).startsWith("Odległość"));
    }

    @Test
    public void bothProvidersOffWarnAndOpenTheSettings() {
        MainTabActivity main = mainWithLocation();
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        device.idle(300);

        // With both providers off, the location preference reads the location-off text, a dialog
        // is showing, geolocation is switched off and the settings tab is selected.
        assertEquals(app.getString(R.string.location_off), prefs.getString(app.getString(R.string.key_geolocation), null));
        assertTrue(((AlertDialog) ShadowAlertDialog.getLatestDialog()).isShowing());
        assertFalse(prefs.getBoolean(app.getString(R.string.key_geolocation_state), true));
        assertEquals(MainTabActivity.TAB_SETTINGS, main.getTabHost().getCurrentTab());
    }

    @Test
    public void anAddressWithoutACityGivesTheToastAndAnUnknownCityNoFilms() {
        MainTabActivity main = mainWithLocation();
        // An address without a locality gives the no-cinema toast and moves to the settings tab.
        geocodeTo(null);
        locations.simulateLocation(fix(52.0, 20.0));
        device.idle(500);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Aplikacja nie wykryła kina"));
        assertEquals(MainTabActivity.TAB_SETTINGS, main.getTabHost().getCurrentTab());

        // Switches geolocation back on and runs the services, so the next location is handled.
        prefs.edit().putBoolean(app.getString(R.string.key_geolocation_state), true).commit();
        device.runServices();
        geocodeTo("Poznań");
        locations.simulateLocation(fix(52.4, 16.9));
        device.idle(500);
        // A city the data does not know leaves no film flagged as in the current city.
        assertEquals("[]", column("id", "incurrentcity = 1").toString());
    }

    @Test
    public void commandsStopKeepAndStopNow() {
        // Only create() runs here; each command is then a startCommand with its own startId.
        ServiceController<LocationQueryService> service =
                Robolectric.buildService(LocationQueryService.class).create();
        Intent stop = new Intent().putExtra(LocationQueryService.EXTRA_COMMAND_STRING, LocationQueryService.COMMAND_STOP);
        Intent keep = new Intent().putExtra(LocationQueryService.EXTRA_COMMAND_STRING, LocationQueryService.COMMAND_CANCEL_SHUTDOWN);
        Intent now = new Intent().putExtra(LocationQueryService.EXTRA_COMMAND_STRING, LocationQueryService.COMMAND_STOP_NOW);

        // A stop followed by a cancel-shutdown: six seconds of main-looper time later the service
        // has still not stopped itself, so the cancel undid the pending stop.
        service.withIntent(stop).startCommand(0, 1);
        service.withIntent(keep).startCommand(0, 2);
        device.idle(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // A stop alone waits. The service has not stopped 200 after it but has once 6 more seconds
        // have passed, so the delay falls between those two points.
        service.withIntent(stop).startCommand(0, 3);
        device.idle(200);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        ServiceController<LocationQueryService> second =
                Robolectric.buildService(LocationQueryService.class).create();
        // A fresh service given stop-now stops itself within 200 of idling, with no delay.
        second.withIntent(now).startCommand(0, 1);
        device.idle(200);
        assertTrue(shadowOf(second.get()).isStoppedBySelf());
    }
}
