/*
 * Keeps a cinema list in step with two preference stores. On resume it registers a preference
 * listener and a broadcast receiver. updateLayout reads an update status from a private
 * preferences file, chooses between a spinning throbber, an error text and the list, and may load
 * ads. prepareViewForDefaultCity picks a city filter, and updateCursor starts an asynchronous
 * query whose result onQueryComplete uses to create the adapter or swap its cursor. The last
 * queried city is cached in defaultCity, so a resume with an unchanged city runs no new query, and
 * onPause undoes both registrations.
 */
package pl.wp.cinemabrowser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.wp.ads.BannerAdWrapper;
import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.cinemabrowser.gui.CheckableImageView;
import pl.wp.cinemabrowser.util.KeyHandler;
import pl.wp.cinemabrowser.util.NotifyingAsyncQueryHandler;

/**
 * Shows the list of cinemas in the selected city, with an ad banner as the list header.
 */

public class CinemaActivity extends Activity implements OnClickListener, OnItemClickListener,
        NotifyingAsyncQueryHandler.AsyncQueryListener {

    private static final String TAG = "CinemaActivity";
    /**
     * Passed with every query; onQueryComplete treats all results alike, whatever the token.
     */
    private static final int TOKEN_CITY_ALL_QUERY = 0;

    /**
     * Built with this activity as its listener, so query results arrive in onQueryComplete.
     */
    private NotifyingAsyncQueryHandler mHandler;
    /**
     * Stays null until the first query result; onQueryComplete creates it then and swaps cursors
     * afterwards.
     */
    CursorAdapter mCinemaAdapter;

    protected RotateAnimation mRotate;
    ImageView throbber;
    SharedPreferences defaultPrefs;
    SharedPreferences updatePrefs;
    private OnSharedPreferenceChangeListener listener;

    private ListView mListView;

    private TextView httpError;

    private BroadcastReceiver mReceiver;
    private RelativeLayout updating;

    private Uri mCinemaCityAllUri;
    /**
     * City filter of the last started query, or null before the first one; it is bound to a LIKE
     * clause, so "%" matches every city.
     */
    private String defaultCity;


    private CheckableImageView mSortDistance;
    private CheckableImageView mSortAz;
    private BannerAdWrapper wpBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cinema);

        findViewById(R.id.banner_sort).setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.cinema_list);
        mListView.setOnItemClickListener(this);

        mSortDistance = (CheckableImageView) findViewById(R.id.sort_distance);
        mSortDistance.setOnClickListener(this);
        mSortDistance.setVisibility(View.GONE);

        mSortAz = (CheckableImageView) findViewById(R.id.sort_az);
        mSortAz.setOnClickListener(this);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Holds the update status under "pl.wp.cinemabrowser.cinemas_updated", which updateLayout
        // reads; user settings live in defaultPrefs instead.
        updatePrefs = getSharedPreferences("pl.wp.cinemabrowser.cinemabrowser_update", Context.MODE_PRIVATE);

        // Init the handler
        mHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);
        mCinemaCityAllUri = ScheduleContract.City.buildUriAll();

        // Reacts only to the geolocation key, and only while the geolocation state is on; the
        // stored value goes to updateCursor as is, without the all-cities to "%" mapping, and a
        // missing value gives null, which empties the list.
        listener = new OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(
                    SharedPreferences sharedPreferences, String key) {

                if (key.equals(getString(R.string.key_geolocation))) {
                    if (sharedPreferences.getBoolean(getString(R.string.key_geolocation_state), false)) {
                        updateCursor(sharedPreferences.getString(getString(R.string.key_geolocation), null));
                    }
                }

            }
        };

        setProgressBarVisibility(true);

        // Hidden until updateLayout sees a status that shows the list.
        mListView.setVisibility(View.GONE);

        httpError = (TextView) findViewById(R.id.cinema_http_error);

        // get the id of the progress RelativeLayout and define it as RelativeLayout
        updating = (RelativeLayout) findViewById(R.id.updating);

        // create a rotate animation
        mRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotate.setInterpolator(new LinearInterpolator());
        mRotate.setDuration(2000);
        mRotate.setRepeatMode(Animation.RESTART);
        mRotate.setRepeatCount(Animation.INFINITE);

        // define throbber and animate
        throbber = (ImageView) findViewById(R.id.updating_view_progressbar);
        updating.setVisibility(View.VISIBLE);
        throbber.startAnimation(mRotate);

        final View adsLayout = getLayoutInflater().inflate(R.layout.ads_layout, null);

        wpBanner = new BannerAdWrapper(adsLayout, R.id.BannerAdWrapper2,
                R.id.banner2, R.id.adView2);

        // Added here, before onQueryComplete sets any adapter; the header takes list position 0,
        // which onItemClick skips.
        mListView.addHeaderView(wpBanner.getView());

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Nulling the receiver makes registerReceiver build a new one on the next resume; dropping
        // the preference listener stops it from starting queries while paused.
        if (mReceiver != null) {
            getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        defaultPrefs.unregisterOnSharedPreferenceChangeListener(listener);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is registered before the query, so a geolocation change from now on
        // re-queries.
        defaultPrefs.registerOnSharedPreferenceChangeListener(listener);

        // The layout is first set from the stored status, because broadcasts sent while paused
        // were not received; the receiver then keeps it current.
        updateLayout();
        registerReceiver();
        prepareViewForDefaultCity();


    }

    /**
     * Set by updateLayout on STATUS_UPDATING with start screen "Kina", or on STATUS_UPDATED with
     * start screen "Filmy"; once true it stays true, so every later updated or HTTP-error status
     * loads ads again.
     */
    private boolean adsArmed = false;
    private boolean adsArmedFirst = false;

    /**
     * Uses the application context and a Handler made on the calling thread, so when called from
     * onResume, onReceive runs on the main thread; each broadcast only re-runs updateLayout.
     */
    private void registerReceiver() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    updateLayout();

                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("pl.wp.cinemabrowser.cinemas_updated");
        getApplicationContext().registerReceiver(mReceiver, filter, null, new Handler());
    }

    private void updateLayout() {
        // With no stored status the first-update state is assumed, so the throbber shows.
        String status = updatePrefs.getString("pl.wp.cinemabrowser.cinemas_updated", "pl.wp.cinemabrowser.STATUS_UPDATING_FIRST");
        Log.v(TAG, "status: " + status + " :" + defaultPrefs.getString(getText(R.string.key_start_screen).toString(), "Filmy"));

        // Four cases: a first-time HTTP error shows only the error text, a first update shows only
        // the throbber, STATUS_UPDATING changes no view and can only arm ads, and any other status
        // shows the list.
        if (status.equals("pl.wp.cinemabrowser.STATUS_HTTP_ERROR_FIRST")) {
            Log.v(TAG, "pl.wp.cinemabrowser.STATUS_HTTP_ERROR_FIRST");
            updating.setVisibility(View.GONE);
            httpError.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);

        } else if (status.equals("pl.wp.cinemabrowser.STATUS_UPDATING_FIRST")) {

            updating.setVisibility(View.VISIBLE);
            throbber.startAnimation(mRotate);

            httpError.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        } else if (status.equals("pl.wp.cinemabrowser.STATUS_UPDATING")) {
            // The start screen setting defaults to "Filmy" when unset.
            if (defaultPrefs.getString(getText(R.string.key_start_screen).toString(), "Filmy").equals("Kina")) {
                adsArmed = true;
            }
        } else {

            updating.setVisibility(View.GONE);
            httpError.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

        // Example: STATUS_UPDATED with start screen "Filmy" arms and loads ads in this same call;
        // with "Kina", ads load only if an earlier STATUS_UPDATING call armed them.
        if (status.equals("pl.wp.cinemabrowser.STATUS_UPDATED") && defaultPrefs.getString(getText(R.string.key_start_screen).toString(), "Filmy").equals("Filmy")) {
            adsArmed = true;
        }

        if (adsArmed &&
                (status.equals("pl.wp.cinemabrowser.STATUS_UPDATED") || status.equals("pl.wp.cinemabrowser.STATUS_UPDATED_FIRST") || status.equals("pl.wp.cinemabrowser.STATUS_HTTP_ERROR"))) {
            // The site and format IDs are string resources parsed with Integer.valueOf, which
            // throws NumberFormatException on non-numeric text.
            wpBanner.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)), getString(R.string.ad_smart_banner_pageID),
                    Integer.valueOf(getString(R.string.ad_smart_banner_formatID)));
            MainTabActivity.initWPInter(Integer.valueOf(getString(R.string.ad_smart_siteID)),
                    getString(R.string.ad_smart_interstitial_pageID),
                    Integer.valueOf(getString(R.string.ad_smart_interstitial_formatID)));
            MainTabActivity.initWPToaster(Integer.valueOf(getString(R.string.ad_smart_siteID)),
                    getString(R.string.ad_smart_toaster_pageID));
            // commit writes synchronously, each time this block loads ads.
            defaultPrefs.edit().putBoolean("main_tab_restart", false).commit();

        }
    }

    /**
     * Uses the geolocated city when geolocation is on, else the default location; the all-cities
     * label becomes "%". It queries only when nothing is cached or the filter changed: a first
     * resume with all cities queries "%", and a second resume with the same setting does nothing.
     */
    private void prepareViewForDefaultCity() {

        String currentDefaultCity;
        Boolean geolocationOn = defaultPrefs.getBoolean(getString(R.string.key_geolocation_state), false);

        if (geolocationOn) {

            currentDefaultCity = defaultPrefs.getString(getString(R.string.key_geolocation), getText(R.string.settings_all_cities).toString());
            if (currentDefaultCity.equals(getText(R.string.settings_all_cities).toString())) {
                currentDefaultCity = "%";
            }
            Log.e(TAG, "włączonoa geolokalizacja" + currentDefaultCity + "def: " + defaultCity);

        } else {

            currentDefaultCity = defaultPrefs.getString(getText(R.string.key_default_location).toString(), getText(R.string.settings_all_cities).toString());
            if (currentDefaultCity.equals(getText(R.string.settings_all_cities).toString())) {
                currentDefaultCity = "%";
            }
            Log.e(TAG, "wyłączonoa geolokalizacja" + currentDefaultCity + "def: " + defaultCity);
        }

        if (defaultCity != null) {
            if (!defaultCity.equals(currentDefaultCity)) {
                Log.v(TAG, "prepareViewForDefaultCity:city: ");
                updateCursor(currentDefaultCity);
            }
        } else {
            updateCursor(currentDefaultCity);
        }

    }

    private void updateCursor(String currentDefaultCity) {
        Log.e(TAG, "updateCursor: " + currentDefaultCity);
        // Cached before querying so that prepareViewForDefaultCity can compare against it; a null
        // value here makes the next resume query again.
        this.defaultCity = currentDefaultCity;

        if (defaultCity != null) {
            // Matches cityName with LIKE against the bound city and sorts by cinema name
            // ascending.
            mHandler.startQuery(TOKEN_CITY_ALL_QUERY, mCinemaCityAllUri,
                    ScheduleContract.Projections.CINEMA_CITY_TAG_ALL, "cityName like ? ", new String[]{currentDefaultCity}, "cinema.name ASC");
        } else {
            // With a null city the adapter, if any, is emptied instead of queried.
            if (mCinemaAdapter != null) {
                stopManagingCursor(mCinemaAdapter.getCursor());
                mCinemaAdapter.changeCursor(null);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys that KeyHandler handles are consumed; all others get the default handling.
        return KeyHandler.handleKey(this, keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the banner added as a list header, so list positions are one ahead of
        // adapter rows. Adapter row 0 is list position 1; the banner itself opens nothing.
        if (position == 0) {
            return;
        }
        // getItem moves the adapter's cursor to that row and returns it, so the id read below
        // belongs to the tapped cinema.
        final Cursor cursor = (Cursor) mCinemaAdapter.getItem(position - 1);

        String cinemaId = cursor.getString(cursor.getColumnIndex("id"));
        Uri cinemaUri = ScheduleContract.Cinema.buildUri(cinemaId);

        final Intent intent = new Intent(Intent.ACTION_VIEW, cinemaUri);
        // The cinema URI travels both as the intent data and as an extra.
        intent.putExtra("pl.wp.cinemabrowser.extra.CINEMA_ID", cinemaUri);

        startActivity(intent);

    }

    @Override
    public void onClick(View v) {

        // Checks the tapped sort icon and unchecks the other, keeping the pair mutually exclusive.
        switch(v.getId()) {
            case R.id.sort_az:
                mSortAz.setChecked(true);
                mSortDistance.setChecked(false);

                break;

            case R.id.sort_distance:
                mSortDistance.setChecked(true);
                mSortAz.setChecked(false);

                break;

        }

    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {

        // A null cursor is not managed; the adapter is still created with it or given it, which
        // empties the list.
        if (cursor != null) {
            startManagingCursor(cursor);
        }

        // The first result creates the adapter and later results swap the cursor. changeCursor
        // also closes the previous cursor, so the activity stops managing it first.
        if (mCinemaAdapter == null) {
            mCinemaAdapter = new CinemaCursorAdapter(this, cursor);
            mListView.setAdapter(mCinemaAdapter);
        } else {
            stopManagingCursor(mCinemaAdapter.getCursor());
            mCinemaAdapter.changeCursor(cursor);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "ondestroy");
        adsArmed = false;

    }

}
