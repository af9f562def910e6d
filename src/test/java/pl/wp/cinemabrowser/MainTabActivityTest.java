/*
 * Drives MainTabActivity through Robolectric. It checks the tabs and the first visible screen, the
 * splash and first-run path, and the update service started from the refresh control, with its
 * spinner running until the cinemas-updated broadcast arrives. It also checks that setting changes
 * start no service once the activity is destroyed. Robolectric only records started services, so
 * tests drain that queue with getNextStartedService before checking what a later action starts.
 */
package pl.wp.cinemabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pl.wp.cinemabrowser.update.UpdateService;

@RunWith(AppTestRunner.class)
public class MainTabActivityTest {

    /**
     * Launches with the noSplash extra so the main view shows at once. It then idles the main
     * looper so work posted during setup has run before the test looks.
     */
    private MainTabActivity start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("noSplash", true);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startsWithFourTabsFilmsFirst() {
        MainTabActivity activity = start();

        TabHost tabHost = activity.getTabHost();
        assertEquals(4, tabHost.getTabWidget().getTabCount());
        assertEquals(MainTabActivity.TAB_FILM, tabHost.getCurrentTab());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maintab_main).getVisibility());
        // The film tab is hosted by the LocalActivityManager, so its running activity must be a
        // FilmActivity.
        assertTrue(activity.getLocalActivityManager().getCurrentActivity() instanceof FilmActivity);
        Application app = RuntimeEnvironment.getApplication();
        // Launching by itself starts a service with ACTION_RUN.
        assertEquals(Intent.ACTION_RUN, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void aClosedMainScreenNoLongerFollowsTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the activity through its whole life. Every service start it made is then drained,
        // so only later starts remain.
        Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("noSplash", true))
                .setup().pause().stop().destroy();
        while (shadowOf(app).getNextStartedService() != null) {
        }
        // Turning geolocation on would start a service while the screen listened for setting
        // changes. Nothing starting shows the listener was removed on destroy.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_geolocation_state), true).commit();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void splashGivesWayToTheFirstRunScreen() {
        // Without the noSplash extra, the splash shows first.
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maintab_splash).getVisibility());
        Device device = new Device();
        // 3500 of idle runs past the splash time. After it, the main view shows and the first-run
        // StartActivity has been launched.
        device.idle(3500);
        assertEquals(View.GONE, activity.findViewById(R.id.maintab_splash).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maintab_main).getVisibility());
        assertTrue(device.launchStarted() instanceof StartActivity);
    }

    @Test
    public void refreshStartsTheUpdateAndSpinsUntilCinemasAreUpdated() {
        MainTabActivity activity = start();
        Application app = RuntimeEnvironment.getApplication();
        // Drains the starts made by launching, so the next queued intent is the one from the
        // refresh click.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        View refresh = activity.findViewById(R.id.bottombanner_refresh);
        TextView time = (TextView) activity.findViewById(R.id.bottombanner_last_update);

        refresh.performClick();
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(Intent.ACTION_RUN, update.getAction());
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        // While the update runs, the refresh control carries an animation and the time label reads
        // the downloading text.
        assertNotNull(refresh.getAnimation());
        assertEquals(app.getString(R.string.pobieranie_danych), time.getText().toString());

        // The cinemas-updated broadcast is delivered through the main looper. The looper is idled
        // before checking that the spinner stopped and the label shows the update time.
        app.sendBroadcast(new Intent(UpdateService.Prefs.WAS_UPDATED_CINEMAS));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(refresh.getAnimation());
        assertTrue(time.getText().toString().startsWith(app.getString(R.string.aktualizacja)));

        // Tapping the time label starts the update as well.
        time.performClick();
        assertEquals(Intent.ACTION_RUN, shadowOf(app).getNextStartedService().getAction());
    }
}
