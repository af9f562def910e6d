/*
 * Runs the options menu, first-run, settings and search screens under Robolectric against the
 * StubServerRule server, which the rule starts fresh for each test. setUp initialises WpUrlStats
 * and calls device.update(), after which the provider holds the cities and films the assertions
 * count. Device launches activities, advances time with idle and runs started services. filmsShown
 * reads the incurrentcity flags through the content resolver to show which films the chosen city
 * selects.
 */
package pl.wp.cinemabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.util.WpUrlStats;

/** Jobs 1, 3, 13 and 14: the options menu, the first run, search and settings. */
@RunWith(AppTestRunner.class)
public class AppJobsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final Device device = new Device();

    @Before
    public void setUp() {
        WpUrlStats.init(app);
        device.update();
    }

    private List<String> filmsShown() {
        List<String> ids = new ArrayList<String>();
        // Only films with incurrentcity = 1 are returned, sorted by id, so results compare as
        // strings such as [101, 103].
        Cursor c = resolver.query(ScheduleContract.Film.buildUri(), new String[]{"id"}, "incurrentcity = 1", null, "id ASC");
        while (c.moveToNext()) ids.add(c.getString(0));
        c.close();
        return ids;
    }

    private MainTabActivity main() {
        return device.launch(new Intent(app, MainTabActivity.class).putExtra("noSplash", true));
    }

    @Test
    public void optionsMenuOpensTheInfoScreen() {
        MainTabActivity main = main();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf((android.app.Activity) main).clickMenuItem(R.id.itemInfo));
        InfoActivity info = (InfoActivity) device.launchStarted();
        assertTrue(info.findViewById(R.id.webview) instanceof WebView);
    }

    @Test
    public void firstRunPicksACityAndCloses() {
        StartActivity start = device.launch(new Intent(app, StartActivity.class));
        device.idle(300);
        Spinner cities = (Spinner) start.findViewById(R.id.spinner);
        assertEquals(4, cities.getAdapter().getCount()); // the prompt and three cities
        assertEquals("Kraków", cities.getAdapter().getItem(2).toString());

        // a city gone from the table since the list was read keeps the screen open
        resolver.delete(ScheduleContract.City.buildUri(), "name = ?", new String[]{"Gdańsk"});
        cities.setSelection(3);
        device.idle(300);
        assertFalse(start.isFinishing());
        cities.setSelection(2);
        device.idle(300);
        // Picking a listed city stores its name as the default location, clears the first-run flag
        // and finishes the screen.
        assertEquals("Kraków", prefs.getString(app.getString(R.string.key_default_location), null));
        assertFalse(prefs.getBoolean(app.getString(R.string.first_time), true));
        assertTrue(start.isFinishing());
        // Once the services started by the choice have run, only films 101 and 103 are flagged for
        // that city.
        device.runServices();
        assertEquals("[101, 103]", filmsShown().toString());
    }

    /**
     * java.util.Timer names its threads Timer-0, Timer-1 and so on, so this counts the live timers
     * in the JVM.
     */
    private static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) count++;
        }
        return count;
    }

    @Test
    public void firstRunWaitsForCitiesWithOneTimerUntilClosed() {
        // Deleting every city leaves the first-run screen with nothing to list, so it keeps
        // retrying.
        resolver.delete(ScheduleContract.City.buildUri(), "", new String[]{});
        int before = timerThreads();
        StartActivity start = device.launch(new Intent(app, StartActivity.class));
        device.idle(1800); // a retry every 0.5 s
        // 1800 ms covers about three retries. At most one new timer thread means the retries share
        // one timer instead of starting a thread each.
        assertTrue(timerThreads() - before <= 1);
        start.finish();
        device.idle(800);
        // After finish and 800 ms, more than one retry period, the timer thread must have ended,
        // so the count is back where it started.
        assertEquals(before, timerThreads());
    }

    @Test
    public void firstRunGeolocationTickCloses() {
        StartActivity start = device.launch(new Intent(app, StartActivity.class));
        ((CheckBox) start.findViewById(R.id.checkbox)).performClick();
        // Ticking geolocation stores the preference and finishes the first-run screen without a
        // city being chosen.
        assertTrue(prefs.getBoolean(app.getString(R.string.key_geolocation_state), false));
        assertTrue(start.isFinishing());
    }

    @Test
    public void settingsChooseTheCityOfTheFilmsTab() {
        MainTabActivity main = main();
        main.getTabHost().setCurrentTab(MainTabActivity.TAB_SETTINGS);
        // Tab contents are child activities, so the settings screen is reached through the tab
        // host's LocalActivityManager.
        SettingsActivity settings = (SettingsActivity) main.getLocalActivityManager().getCurrentActivity();
        device.idle(300);
        ListPreference start = (ListPreference) settings.findPreference(app.getString(R.string.key_start_screen));
        assertEquals("Filmy", start.getSummary().toString());
        ListPreference city = (ListPreference) settings.findPreference(app.getString(R.string.key_default_location));
        // Four entries, one more than the three cities in the table.
        assertEquals(4, city.getEntries().length);

        city.setValue("Gdańsk");
        device.idle(200);
        // After the city change and its services, only film 102 is flagged as in the current city.
        device.runServices();
        assertEquals("[102]", filmsShown().toString());
        main.getTabHost().setCurrentTab(MainTabActivity.TAB_FILM);
        FilmActivity films = (FilmActivity) main.getLocalActivityManager().getCurrentActivity();
        // The films tab is opened only after the flags change, so its list is built for the new
        // city.
        device.idle(300);
        assertEquals(2, ((ListView) films.findViewById(R.id.film_list)).getAdapter().getCount());

        main.getTabHost().setCurrentTab(MainTabActivity.TAB_SETTINGS);
        // Choosing all cities flags all four films again, and no runServices call is needed before
        // this check.
        city.setValue(app.getString(R.string.settings_all_cities));
        device.idle(200);
        assertEquals("[100, 101, 102, 103]", filmsShown().toString());
    }

    @Test
    public void searchFindsCinemasAndFilmsByPartOfTheName() {
        SearchActivity search = device.launch(new Intent(app, SearchActivity.class));
        TextView query = (TextView) search.findViewById(R.id.search_query);
        ListView results = (ListView) search.findViewById(R.id.search_list);

        // lip matches one cinema, which is listed below the ad header at row 0.
        query.setText("lip");
        search.findViewById(R.id.search_btn_go).performClick();
        device.idle(200);
        assertEquals(2, results.getAdapter().getCount()); // the ad header and one cinema
        results.performItemClick(null, 0, 0); // the ad header opens nothing
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        results.performItemClick(null, 1, 0);
        assertEquals(ScheduleContract.Cinema.buildUri("11"), shadowOf(app).getNextStartedActivity().getData());

        // The type button switches the search to films before the next query.
        search.findViewById(R.id.search_type_film).performClick();
        query.setText("detek");
        search.findViewById(R.id.search_btn_go).performClick();
        device.idle(200);
        assertEquals(2, results.getAdapter().getCount());
        results.performItemClick(null, 1, 0);
        assertEquals(ScheduleContract.Film.buildUri("101"), shadowOf(app).getNextStartedActivity().getData());

        query.setText("zzz");
        search.findViewById(R.id.search_btn_go).performClick();
        device.idle(200);
        // A query with no match shows the no_result view.
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_result).getVisibility());
    }
}
