/*
 * Shows the films whose incurrentcity flag is 1, ordered by title, with an ad banner as the list's
 * first row, and opens a film's view when a row is tapped. The query runs through
 * NotifyingAsyncQueryHandler, and its result either creates the FilmCursorAdapter or replaces that
 * adapter's cursor. A status string in a private preferences file is re-read on resume and, while
 * resumed, on each films_updated broadcast. That status picks which of the updating spinner, error
 * text and list is visible, and it decides when ads load. The city chosen in the default
 * preferences sets the flag on all films through the content provider before the list is queried.
 */
package pl.wp.cinemabrowser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.wp.ads.BannerAdWrapper;
import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.cinemabrowser.util.KeyHandler;
import pl.wp.cinemabrowser.util.NotifyingAsyncQueryHandler;

public class FilmActivity extends Activity implements AdapterView.OnItemClickListener,
NotifyingAsyncQueryHandler.AsyncQueryListener {
    private static final String TAG = "FilmActivity";
    private FilmCursorAdapter mFilmAdapter;
    protected boolean mScrolling = false;
    private ListView mListView;
    private Uri mGenreTagAllUri;
    /**
     * Identifies the genre query's result in onQueryComplete.
     */
    private static final int TOKEN_GENRE_ALL_QUERY = 0x0;
    /**
     * Built in registerReceiver and set back to null in onPause after unregistering.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Mechanizm obrotowy wskazujacy pracę.
     */
    protected RotateAnimation mRotate;
    private NotifyingAsyncQueryHandler mHandler;
    protected Bitmap mPlaceholderBitmap;
    private RelativeLayout updating;
    private TextView httpError;
    ImageView throbber;
    private BannerAdWrapper wpBanner;

    /**
     * updatePrefs holds the update status written under the films_updated key; defaultPrefs holds
     * the user settings read below.
     */
    SharedPreferences updatePrefs;
    SharedPreferences defaultPrefs;
    /**
     * City used for the last query; prepareViewForDefaultCity queries again only when the city
     * read from settings differs from it.
     */
    private String defaultCity;
    /**
     * Held in a field because SharedPreferences keeps only a weak reference to registered
     * listeners.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    /**
     * "_id" followed by genre keys in lowercase, with underscores in place of spaces.
     */
    String[] GENRE_TAG = new String[]{
            "_id",
            "przygodowy",
            "fantasy",
            "akcji",
            "animowany",
            "biograficzny",
            "dokumentalny",
            "dramat",
            "dzieciece",
            "erotyk",
            "familijny",
            "film_noir",
            "historyczny",
            "horror",
            "komedia",
            "kryminal",
            "melodramat",
            "muzyczny",
            "mystery",
            "obyczajowy",
            "polityczny",
            "psychologiczny",
            "romans",
            "sci_fi",
            "sensacyjny",
            "serial",
            "thriller",
            "western",
            "wojenny",
            "krotkometrazowy",
            "katastroficzny",
            "sportowy",
            "kabaret",
            "religijny",
            "kostiumowy"
    };
    /**
     * Once true, each updateLayout call with status UPDATED or HTTP_ERROR loads ads; nothing here
     * sets it back to false.
     */
    private boolean adsArmed = false;
    private boolean firstTime = true;
    /**
     * Lets the first-run ad branch in updateLayout fire only once per activity instance while
     * first_time is still true.
     */
    private boolean firstRunAdsPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film);
        mGenreTagAllUri = ScheduleContract.FilmGenre.buildUriAll();
        mListView = (ListView) findViewById(R.id.film_list);
        mListView.setOnItemClickListener(this);
        // Query results come back to this activity's onQueryComplete.
        mHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);
        Log.e(TAG, mGenreTagAllUri.toString());

        // The list stays hidden until updateLayout finds a finished status.
        mListView.setVisibility(View.GONE);
        /**
         * Panel uruchamiany w momencie, gdy pojawi się brak pobrania listy filmów.
         */
        httpError = (TextView) findViewById(R.id.film_http_error);
        updating = (RelativeLayout) findViewById(R.id.updating);
        /**
         * Animacja obrotowa wskaźnika aktualizacji.
         */
        mRotate = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotate.setInterpolator(new LinearInterpolator());
        mRotate.setDuration(2000);
        mRotate.setRepeatMode(Animation.RESTART);
        mRotate.setRepeatCount(RotateAnimation.INFINITE);
        throbber = (ImageView) findViewById(R.id.updating_view_progressbar);

        updating.setVisibility(View.VISIBLE);
        throbber.startAnimation(mRotate);
        updatePrefs = getSharedPreferences("pl.wp.cinemabrowser.cinemabrowser_update",
                Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(
                    SharedPreferences sharedPreferences, String key) {

                // Reacts only when the geolocation value turns into the loading text: every film
                // loses the incurrentcity flag, so none match the list's incurrentcity = 1
                // selection while a location is resolved.
                if (key.equals(getString(R.string.key_geolocation))) {
                    if (sharedPreferences.getString(
                            getString(R.string.key_geolocation), null) != null && sharedPreferences
                            .getString(getString(R.string.key_geolocation), null).equals(
                                    getString(R.string.location_loading))) {
                        showNoneFilmsInCities();
                    }
                }
            }
        };
        // Inflated without a parent and added as a header before any adapter is set; it becomes
        // list position 0, which onItemClick ignores.
        View adsLayout = getLayoutInflater().inflate(R.layout.ads_layout, null);
        wpBanner = new BannerAdWrapper(adsLayout, R.id.BannerAdWrapper2, R.id.banner2, R.id.adView2);
        mListView.addHeaderView(wpBanner.getView());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key consumed by KeyHandler skips the default handling.
        if (KeyHandler.handleKey(this, keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one to skip the banner header, which itself opens nothing.
        if (position == 0) {
            return;
        }
        // getItem moves the adapter's cursor to that row; for example, tapped position 3 reads
        // cursor row 2.
        Cursor cursor = (Cursor) mFilmAdapter.getItem(position - 1);
        String filmId = cursor.getString(cursor.getColumnIndex("id"));

        Uri filmUri = ScheduleContract.Film.buildUri(filmId);

        // The film URI travels both as the intent data and as the FILM_ID extra.
        Intent intent = new Intent(Intent.ACTION_VIEW, filmUri);
        intent.putExtra("pl.wp.cinemabrowser.extra.FILM_ID", filmUri);
        startActivity(intent);

    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (token == TOKEN_GENRE_ALL_QUERY) {
            Log.d(TAG, "onQueryComplete TOKEN_GENRE_ALL_QUERY");
            onGenreAllQueryComplete(cursor);
            // Arms ads after the first list result, so a later finished status loads them.
            adsArmed = true;

        }

    }

    /**
     * startManagingCursor ties the cursor to the activity lifecycle. The adapter is created on the
     * first result and also serves as scroll listener. Later results replace its cursor, and
     * changeCursor closes the old one, which the activity stops managing first.
     */
    private void onGenreAllQueryComplete(Cursor cursor) {

        // A null result is passed to the adapter without being managed.
        if (cursor != null) {
            startManagingCursor(cursor);
        }
        if (mFilmAdapter == null) {
            mFilmAdapter = new FilmCursorAdapter(getBaseContext(), cursor);
            mListView.setAdapter(mFilmAdapter);
            mListView.setOnScrollListener(mFilmAdapter);
        } else {
            stopManagingCursor(mFilmAdapter.getCursor());
            mFilmAdapter.changeCursor(cursor);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();


        if (mReceiver != null) {
            // Unregistered from the application context, the same one registerReceiver used;
            // clearing the field makes the next onResume build a new receiver.
            getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;

        }
        defaultPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    protected void onResume() {
        // Order: listen for settings, set the panels from the stored status, listen for the update
        // broadcast, then apply the city, which may start the query.
        super.onResume();
        defaultPrefs.registerOnSharedPreferenceChangeListener(listener);
        updateLayout();
        registerReceiver();
        prepareViewForDefaultCity();
    }

    /**
     * With geolocation on, the city is the stored geolocation value; otherwise it is the default
     * location. The all-cities text sets every film's flag to 1, and the loading text sets it to 0
     * only when geolocation is on. Any other city leaves the flags unchanged here.
     */
    private void prepareViewForDefaultCity() {

        String city;
        Boolean geolocationOn = defaultPrefs.getBoolean(getString(R.string.key_geolocation_state), false);
        if (geolocationOn) {
            city = defaultPrefs.getString(
                    getString(R.string.key_geolocation), getText(R.string.settings_all_cities).toString());
            Log.e(TAG, "city: " + city);
            if (city
                    .equals(getText(R.string.settings_all_cities).toString())) {

                showAllFilmsInCities();
            } else if (city.equals(getText(R.string.location_loading).toString())) {
                showNoneFilmsInCities();
            }
            Log.e(TAG, "włączonoa geolokalizacja" + city + "def: " + defaultCity);

        } else {
            city = defaultPrefs.getString(
                    getText(R.string.key_default_location).toString(), getText(R.string.settings_all_cities).toString());
            if (city
                    .equals(getText(R.string.settings_all_cities).toString())) {

                showAllFilmsInCities();
            }
            Log.e(TAG, "wyłączonoa geolokalizacja" + city + "def: " + defaultCity);
        }
        // Example: two resumes with the same city start the query only on the first; defaultCity
        // is null only before the first query.
        if (defaultCity != null) {
            if (!defaultCity
                    .equals(city)) {
                Log.v(TAG, "prepareViewForDefaultCity:city: ");
                updateCursor(city);
            }
        } else {
            updateCursor(city);
        }
    }

    /**
     * The city is not part of the query: rows are chosen by the incurrentcity flag set above and
     * sorted by film title.
     */
    private void updateCursor(String city) {
        Log.e(TAG, "updateCursor: " + city);
        defaultCity = city;
        if (defaultCity != null) {
            mHandler.startQuery(TOKEN_GENRE_ALL_QUERY, mGenreTagAllUri,
                    ScheduleContract.Projections.FILM_GENRE_ALL,
                    "incurrentcity = 1", null,
                    "film.title ASC");
        } else if (mFilmAdapter != null) {
            // A null city empties the list by giving the adapter a null cursor, after releasing
            // the old cursor from activity management.
            stopManagingCursor(mFilmAdapter.getCursor());
            mFilmAdapter.changeCursor(null);
        }
    }

    private void registerReceiver() {

        // The receiver object is reused across resumes; only the registration is redone.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateLayout();
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("pl.wp.cinemabrowser.films_updated");
        // onReceive runs on this Handler's thread, which is the thread calling onResume.
        getApplicationContext().registerReceiver(mReceiver, filter, null, new Handler());
        Log.v(TAG, "receiver registered");
    }

    private void updateLayout() {
        // An absent status counts as UPDATING_FIRST, so the spinner shows until a status is
        // written.
        String status = updatePrefs.getString("pl.wp.cinemabrowser.films_updated",
                "pl.wp.cinemabrowser.STATUS_UPDATING_FIRST");

        Log.v(TAG, "status: " + status + " :" + defaultPrefs.getBoolean(getString(R.string.first_time), true) + " :" + defaultPrefs.getBoolean(getString(R.string.key_close_start_activity), false) + " :" + defaultPrefs.getBoolean(getString(R.string.key_splash_screen_stop), false));

        // First-load failure: only the error text shows.
        if (status.equals("pl.wp.cinemabrowser.STATUS_HTTP_ERROR_FIRST")) {
            Log.v(TAG, "pl.wp.cinemabrowser.STATUS_HTTP_ERROR_FIRST");
            updating.setVisibility(View.GONE);
            httpError.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);

        } else if (status
                .equals("pl.wp.cinemabrowser.STATUS_UPDATING_FIRST")) {
            // First load still running: the spinner restarts, and ads are armed so they load once
            // the status becomes UPDATED or HTTP_ERROR.
            updating.setVisibility(View.VISIBLE);
            throbber.startAnimation(mRotate);
            httpError.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            adsArmed = true;

        } else if (status
                .equals("pl.wp.cinemabrowser.STATUS_UPDATING")) {
            // A later update leaves the panels as they are and arms ads only when the start screen
            // is "Filmy", the default.
            Log.e(TAG, "status: updateing");
            if(defaultPrefs.getString(getText(R.string.key_start_screen).toString(), "Filmy").equals("Filmy")
                    ) {
                adsArmed = true;
            }
        } else {

            // Any other status, including UPDATED, HTTP_ERROR and UPDATED_FIRST, shows the list.
            updating.setVisibility(View.GONE);
            httpError.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

        }
        // With "Kina" as the start screen, ads are armed once the update has finished or failed.
        if (
                        (status.equals("pl.wp.cinemabrowser.STATUS_UPDATED") || status
                                .equals("pl.wp.cinemabrowser.STATUS_HTTP_ERROR")
                        )
                        && defaultPrefs.getString(getText(R.string.key_start_screen).toString(),
                        "Filmy").equals("Kina")) {
            adsArmed = true;

        }
        // Loads the banner and sets up the interstitial and toaster with ids from string
        // resources. Integer.valueOf throws NumberFormatException if those resources are not
        // numeric, and commit writes main_tab_restart synchronously.
        if (adsArmed && (status
                .equals("pl.wp.cinemabrowser.STATUS_UPDATED")
                || status
                .equals("pl.wp.cinemabrowser.STATUS_HTTP_ERROR"))) {
            firstTime = false;
            wpBanner.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)),
                    getString(R.string.ad_smart_banner_pageID),
                    Integer.valueOf(getString(R.string.ad_smart_banner_formatID)));
            MainTabActivity.initWPInter(Integer.valueOf(getString(R.string.ad_smart_siteID)),
                    getString(R.string.ad_smart_interstitial_pageID),
                    Integer.valueOf(getString(R.string.ad_smart_interstitial_formatID)));
            MainTabActivity.initWPToaster(Integer.valueOf(getString(R.string.ad_smart_siteID)),
                    getString(R.string.ad_smart_toaster_pageID));
            defaultPrefs.edit().putBoolean("main_tab_restart", false).commit();

        } else if (
                status.equals("pl.wp.cinemabrowser.STATUS_UPDATED_FIRST") && !defaultPrefs.
                        getBoolean(
                                getString(R.string.first_time), true) && defaultPrefs.getBoolean(getString(R.string.key_close_start_activity), false
                ) && defaultPrefs.getBoolean(getString(R.string.key_splash_screen_stop), false)
                || status.equals("pl.wp.cinemabrowser.STATUS_UPDATED_FIRST") &&
                        defaultPrefs.
                                getBoolean(
                                        getString(R.string.first_time), true) && defaultPrefs.getBoolean(getString(R.string.key_close_start_activity), false
                        ) && defaultPrefs.getBoolean(getString(R.string.key_splash_screen_stop), false       ) && firstRunAdsPending) {
            // Reached only for UPDATED_FIRST with close_start_activity and splash_screen_stop both
            // true. Since && binds tighter than ||, this runs on every call when first_time is
            // false. When first_time is true it runs only while firstRunAdsPending is set, and
            // that flag is cleared here.
            firstRunAdsPending = false;
            Log.e(TAG, "status: firsta d");
            wpBanner.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)),
                    getString(R.string.ad_smart_banner_pageID),
                    Integer.valueOf(getString(R.string.ad_smart_banner_formatID)));
            MainTabActivity.initWPInter(Integer.valueOf(getString(R.string.ad_smart_siteID)),
                    getString(R.string.ad_smart_interstitial_pageID),
                    Integer.valueOf(getString(R.string.ad_smart_interstitial_formatID)));
            MainTabActivity.initWPToaster(Integer.valueOf(getString(R.string.ad_smart_siteID)),
                    getString(R.string.ad_smart_toaster_pageID));
            defaultPrefs.edit().putBoolean("main_tab_restart", false).commit();
        }
    }

    /**
     * Sets incurrentcity to "0" on the film URI with no selection, then notifies observers of that
     * URI so cursors on it can reload.
     */
    private void showNoneFilmsInCities() {
        ContentValues values = new ContentValues();

        values.put("incurrentcity", "0");
        getContentResolver().
                update(ScheduleContract.Film.buildUri(), values, null, null);
        getContentResolver().notifyChange(ScheduleContract.Film.buildUri(), null);
    }



    /**
     * Counterpart of showNoneFilmsInCities, writing "1" instead.
     */
    private void showAllFilmsInCities() {
        ContentValues values = new ContentValues();

        values.put("incurrentcity", "1");
        getContentResolver().
                update(ScheduleContract.Film.buildUri(), values, null, null);
        getContentResolver().notifyChange(ScheduleContract.Film.buildUri(), null);
    }

}
