/*
 * Checks two rules from the app's own classes. The first is which of two fixes
 * LocationComparator.isBetterLocation prefers, traced around one GPS fix. The second is the
 * distance text that LocationQueryService writes into each stored cinema after a location change.
 * That test inserts cinemas through the content resolver, builds the service with Robolectric,
 * passes it a position, idles the device and reads the distance column back in id order.
 */
package pl.wp.cinemabrowser.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pl.wp.cinemabrowser.AppTestRunner;
import pl.wp.cinemabrowser.Device;
import pl.wp.cinemabrowser.db.ScheduleContract;

/** The rules that geolocation and distances rest on. */
@RunWith(AppTestRunner.class)
public class LocationRulesTest {
    private static final long MINUTE = 60 * 1000;

    /**
     * Only provider, time and accuracy are set, so the cases below vary nothing else.
     */
    private static Location fix(String provider, long time, float accuracy) {
        Location fix = new Location(provider);
        fix.setTime(time);
        fix.setAccuracy(accuracy);
        return fix;
    }

    @Test
    public void aBetterFixIsNewerByTwoMinutesOrMoreAccurateOrNewerFromTheSameProvider() {
        String gps = LocationManager.GPS_PROVIDER;
        String net = LocationManager.NETWORK_PROVIDER;
        Location current = fix(gps, 10 * MINUTE, 50);
        assertTrue(LocationComparator.isBetterLocation(current, null));
        // Against the GPS fix at minute 10 with 50 m accuracy, a fix three minutes newer wins even
        // at 900 m, and one three minutes older loses even at 5 m.
        assertTrue(LocationComparator.isBetterLocation(fix(net, 13 * MINUTE, 900), current));
        assertFalse(LocationComparator.isBetterLocation(fix(gps, 7 * MINUTE, 5), current));
        // Within the two-minute window, a more accurate fix wins even when it is older, and a
        // newer fix of equal accuracy wins.
        assertTrue(LocationComparator.isBetterLocation(fix(net, 9 * MINUTE, 20), current));
        assertTrue(LocationComparator.isBetterLocation(fix(net, 11 * MINUTE, 50), current));
        // A newer fix that is 100 m less accurate wins only from the same provider, and one that
        // is 250 m less accurate loses even from it, so the accepted loss lies between these two
        // values.
        assertTrue(LocationComparator.isBetterLocation(fix(gps, 11 * MINUTE, 150), current));
        assertFalse(LocationComparator.isBetterLocation(fix(net, 11 * MINUTE, 150), current));
        assertFalse(LocationComparator.isBetterLocation(fix(gps, 11 * MINUTE, 300), current));
    }

    @Test
    public void distanceTextUsesMetresThenTenthsThenWholeKilometres() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // With one degree of latitude at about 111.26 km, these points lie about 0.50, 2.35 and
        // 12.3 km north of the position set below, one in each text format.
        double[] latitudes = {52.0045, 52.0211, 52.1108};
        for (int i = 0; i < latitudes.length; i++) {
            ContentValues cinema = new ContentValues();
            cinema.put("id", i + 1);
            cinema.put("lat", latitudes[i]);
            cinema.put("long", 21.0);
            resolver.insert(ScheduleContract.Cinema.buildUri(), cinema);
        }
        LocationQueryService service = Robolectric.buildService(LocationQueryService.class).create().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.0);
        here.setLongitude(21.0);
        service.onLocationChanged(here);
        new Device().idle(200);

        List<String> distances = new ArrayList<String>();
        // Sorting by id keeps the texts in the order of the latitudes above.
        Cursor c = resolver.query(ScheduleContract.Cinema.buildUri(), new String[]{"distance"}, null, null, "id ASC");
        while (c.moveToNext()) distances.add(c.getString(0));
        c.close();
        // Any value from 400 to 599 m passes, which leaves room for the exact distance formula.
        assertTrue(distances.get(0), distances.get(0).matches("Odległość [45]\\d\\d m"));
        assertEquals("Odległość 2.3 km", distances.get(1));
        assertEquals("Odległość 12 km", distances.get(2));
    }
}
