/*
 * Hosts four tab screens (cinema, film, search, settings) under a bottom banner that shows the
 * last update time, a refresh icon and the current location, with a toaster ad view inserted above
 * the tabs. onCreate builds the tabs, starts UpdateService, wires the banner clicks and registers
 * a preference listener that reacts to geolocation keys by starting or stopping
 * LocationQueryService and rewriting the banner text. Each resume either starts location queries
 * or shows the stored city, then registers a receiver that stamps the time and stops the refresh
 * spin when cinema data is updated; onPause undoes both. Ad state lives in static fields so the
 * static initWPInter and initWPToaster can reach it once adsReady is set, and a splash view covers
 * the tabs for three seconds unless the launching intent says otherwise.
 */
package pl.wp.cinemabrowser;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.wp.ads.InterstitialAdWrapper;
import pl.wp.ads.ToasterAdWrapper;
import pl.wp.cinemabrowser.http.CacheManager;
import pl.wp.cinemabrowser.location.AddressResolverTextViewSetter;
import pl.wp.cinemabrowser.location.LocationQueryService;
import pl.wp.cinemabrowser.update.UpdateService;
import pl.wp.cinemabrowser.util.KeyHandler;
import pl.wp.util.WpUrlStats;

public class MainTabActivity extends TabActivity implements
		TabHost.OnTabChangeListener {

	/**
	 * Tab indices double as tab tags, as decimal strings, so onTabChanged can parse a tag back
	 * into one of these constants; they must match the order of the addTab calls because
	 * setCurrentTab takes a position.
	 */
	public static final int TAB_CINEMA = 0;
	public static final int TAB_FILM = 1;
	public static final int TAB_SEARCH = 2;
	public static final int TAB_SETTINGS = 3;
	public static final String TAG = "MainTabActivity";

	/**
	 * Static so the static ad entry points can reach the views of the current activity; initAds
	 * overwrites all three on each onCreate.
	 */
	private static ToasterAdWrapper mToasterView;
	private static InterstitialAdWrapper wpInter;
	private static LinearLayout ln;
	/**
	 * Set to true near the end of onCreate, after initAds has filled the static fields; nothing in
	 * this class sets it back to false.
	 */
	private static boolean adsReady = false;

	SharedPreferences updatePrefs;
	/**
	 * Position of the selected tab, kept in step by onTabChanged and carried across configuration
	 * changes through onRetainNonConfigurationInstance.
	 */
	private int mCurrentTab;
	private TabHost mTabHost;
	SharedPreferences defaultPrefs;
	private BroadcastReceiver mReceiver;
	private LinearLayout bottomBannerLayout;
	TextView bottomLocation;
	/**
	 * Hours and minutes, then day, month and four-digit year, separated by dots; Locale.US keeps
	 * the digits ASCII whatever the device locale is.
	 */
	SimpleDateFormat sdfDateTime = new SimpleDateFormat("HH.mm dd.MM.yyyy",
			Locale.US);
	private ImageView mRefresh;
	TextView mActual;
	private SharedPreferences.OnSharedPreferenceChangeListener listener;
	/**
	 * A single dialog, reused: each location_off event sets its title, message and both buttons
	 * again before showing it.
	 */
	private AlertDialog mAlert;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void setStrictMode() {
		// The condition is strictly greater, so the permit-all thread policy, which stops
		// main-thread disk and network access from being flagged, applies only above API level 9;
		// on level 9 and below the policy is left unchanged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		setStrictMode();
		WpUrlStats.init(this);

		// Must run after setContentView, because initAds looks up maintab_main in the inflated
		// layout.
		initAds();
		// With false, defaults from the preferences XML are written only on the first run, so
		// later reads of keys such as key_geolocation_state find those values.
		PreferenceManager.setDefaultValues(MainTabActivity.this,
				R.xml.preferences, false);

		mTabHost = getTabHost();
		mActual = (TextView) findViewById(R.id.bottombanner_last_update);
		mRefresh = (ImageView) findViewById(R.id.bottombanner_refresh);
		TextView mLocation = (TextView) findViewById(R.id.bottombanner_location);
		// Created empty here; the preference listener fills in its title, message and buttons only
		// when device location is reported off.
		mAlert = new AlertDialog.Builder(this).create();

		// dodanie zakładek
		addTab(Integer.toString(TAB_CINEMA), R.drawable.ic_tab_cinema,
				CinemaActivity.class, TAB_CINEMA);
		addTab(Integer.toString(TAB_FILM), R.drawable.ic_tab_film,
				FilmActivity.class, TAB_FILM);
		addTab(Integer.toString(TAB_SEARCH), R.drawable.ic_tab_search,
				SearchActivity.class, TAB_SEARCH);
		addTab(Integer.toString(TAB_SETTINGS), R.drawable.ic_tab_settings,
				SettingsActivity.class, TAB_SETTINGS);

		bottomBannerLayout = (LinearLayout) findViewById(R.id.bottombanerLayout);

		bottomLocation = (TextView) findViewById(R.id.bottombanner_location);

		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Both flags are reset on every creation; SplashHandler sets key_splash_screen_stop back
		// to true once the splash is hidden.
		defaultPrefs.edit()
				.putBoolean(getString(R.string.key_close_start_activity), false)
				.commit();
		defaultPrefs
				.edit()
				.putBoolean(getString(R.string.key_splash_screen_stop), false)
				.commit();

		// Separate preference file holding one update status string per data set (cinemas, films,
		// cities), read by the two refresh click handlers.
		updatePrefs = getSharedPreferences(
				"pl.wp.cinemabrowser.cinemabrowser_update", MODE_PRIVATE);
		CacheManager.getInstance().setContentResolver(getContentResolver());
		final SharedPreferences.Editor editor = defaultPrefs.edit();
		editor.putBoolean(getString(R.string.first_time), true);

		// Set only after the tabs are added, so building them does not reach onTabChanged; later
		// switches, including the one at the end of onCreate, do.
		mTabHost.setOnTabChangedListener(this);

		// Starts a data update on every creation; the banner then shows the current time until the
		// update broadcast arrives.
		Intent intent = new Intent(Intent.ACTION_RUN, null,
				MainTabActivity.this, UpdateService.class);
		startService(intent);

		mActual.setText(getString(R.string.aktualizacja)
				+ sdfDateTime.format(new Date(System.currentTimeMillis())));

		// Resets the banner background, refreshes the location (live query or stored city), starts
		// UpdateService, shows the downloading text and spins the icon until the receiver calls
		// clearAnimation.
		mRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomBannerLayout
						.setBackgroundResource(R.drawable.bg_banner_bottom);
				if (defaultPrefs.getBoolean(getText(
						R.string.key_geolocation_state).toString(), false)) {
					startLocationService();

				} else {
					bottomLocation
							.setText(defaultPrefs
									.getString(getText(
											R.string.key_default_location)
											.toString(), getText(
											R.string.settings_all_cities)
											.toString()));
				}

				// A missing key counts as STATUS_UPDATED.
				String statusCinemas = updatePrefs.getString(
						"pl.wp.cinemabrowser.cinemas_updated",
						"pl.wp.cinemabrowser.STATUS_UPDATED");
				String statusFilms = updatePrefs.getString(
						"pl.wp.cinemabrowser.films_updated",
						"pl.wp.cinemabrowser.STATUS_UPDATED");
				String statusCities = updatePrefs.getString(
						"pl.wp.cinemabrowser.cities_updated",
						"pl.wp.cinemabrowser.STATUS_UPDATED");
				if (statusCinemas
						.equals("pl.wp.cinemabrowser.STATUS_UPDATING")
						|| statusCinemas
								.equals("pl.wp.cinemabrowser.STATUS_UPDATING_FIRST")
						|| statusFilms
								.equals("pl.wp.cinemabrowser.STATUS_UPDATING")
						|| statusFilms
								.equals("pl.wp.cinemabrowser.STATUS_UPDATING_FIRST")
						|| statusCities
								.equals("pl.wp.cinemabrowser.STATUS_UPDATING")
						|| statusCities
								.equals("pl.wp.cinemabrowser.STATUS_UPDATING_FIRST")) {

				}
				Intent intent = new Intent(Intent.ACTION_RUN,null,getApplicationContext(), UpdateService.class);
				
				startService(intent);

				mActual.setText(getString(R.string.pobieranie_danych));

				// One full turn about the icon's centre every 2000 ms, linear and restarting
				// without end; only the receiver's clearAnimation stops it.
				final RotateAnimation mRotate = new RotateAnimation(0, 360,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				mRotate.setInterpolator(new LinearInterpolator());
				mRotate.setDuration(2000);
				mRotate.setRepeatMode(Animation.RESTART);
				mRotate.setRepeatCount(Animation.INFINITE);
				mRefresh.startAnimation(mRotate);
			}
		});
		// Same update-and-spin sequence as the refresh icon, except that the location text is left
		// alone.
		mActual.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("MainTabActivity", "wywoluje onClick");
				bottomBannerLayout
						.setBackgroundResource(R.drawable.bg_banner_bottom);
				String statusCinemas = updatePrefs.getString(
						"pl.wp.cinemabrowser.cinemas_updated",
						"pl.wp.cinemabrowser.STATUS_UPDATED");
				String statusFilms = updatePrefs.getString(
						"pl.wp.cinemabrowser.films_updated",
						"pl.wp.cinemabrowser.STATUS_UPDATED");
				String statusCities = updatePrefs.getString(
						"pl.wp.cinemabrowser.cities_updated",
						"pl.wp.cinemabrowser.STATUS_UPDATED");
				if (statusCinemas
						.equals("pl.wp.cinemabrowser.STATUS_UPDATING")
						|| statusCinemas
								.equals("pl.wp.cinemabrowser.STATUS_UPDATING_FIRST")
						|| statusFilms
								.equals("pl.wp.cinemabrowser.STATUS_UPDATING")
						|| statusFilms
								.equals("pl.wp.cinemabrowser.STATUS_UPDATING_FIRST")
						|| statusCities
								.equals("pl.wp.cinemabrowser.STATUS_UPDATING")
						|| statusCities
								.equals("pl.wp.cinemabrowser.STATUS_UPDATING_FIRST")) {

				}
				Intent intent = new Intent(Intent.ACTION_RUN,null,getApplicationContext(), UpdateService.class);
				startService(intent);

				mActual.setText(getString(R.string.pobieranie_danych));

				final RotateAnimation mRotate = new RotateAnimation(0, 360,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				mRotate.setInterpolator(new LinearInterpolator());
				mRotate.setDuration(2000);
				mRotate.setRepeatMode(Animation.RESTART);
				mRotate.setRepeatCount(Animation.INFINITE);
				mRefresh.startAnimation(mRotate);
			}
		});
		// Held in a field because SharedPreferences keeps listeners only weakly. An unreferenced
		// anonymous listener could be collected and stop firing. onDestroy unregisters it.
		listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs,
					String key) {
				// Three keys are handled: the geolocation on/off switch, the stored default city,
				// and key_geolocation, which carries the resolved address or a status value; every
				// other key is ignored.
				if (key.equals(getString(R.string.key_geolocation_state))) {
					if (prefs.getBoolean(getText(
							R.string.key_geolocation_state).toString(), false)) {

						// Commits of false to key_geolocation_state further down also land here
						// when the stored value was true, so they send COMMAND_STOP_NOW and show
						// the stored city.
						startLocationService();

					} else {
						stopLocationServiceNow();
						bottomLocation.setText(prefs.getString(getText(
								R.string.key_default_location).toString(),
								getText(R.string.settings_all_cities)
										.toString()));
					}
				} else if (key.equals(getString(R.string.key_default_location))) {
					Log.e(TAG, "change");
					// The stored city is shown only while geolocation is off, so a resolved
					// address in the banner is not replaced.
					if (!prefs.getBoolean(getText(
							R.string.key_geolocation_state).toString(), false)) {
						bottomLocation
								.setText(prefs.getString(
										getText(R.string.key_default_location)
												.toString(), getText(
												R.string.settings_all_cities)
												.toString()));
					}
				} else if (key.equals(getString(R.string.key_geolocation))) {
					Log.e(TAG,
							"R.string.key_geolocation changed to: "
									+ prefs.getString(
											getString(R.string.key_geolocation),
											""));

					// A removed or null value means no cinema was found nearby: geolocation is
					// switched off, a short toast asks the user to choose a city, and the settings
					// tab opens.
					if (prefs.getString(getString(R.string.key_geolocation),
							null) == null) {
						final SharedPreferences.Editor editor = defaultPrefs.edit();
						editor.putBoolean(
								getString(R.string.key_geolocation_state),
								false);
						editor.commit();
						Toast.makeText(
								getApplicationContext(),
								"Aplikacja nie wykryła kina w okolicy. \nWybierz miasto ręcznie",
								Toast.LENGTH_SHORT).show();
						mTabHost.setCurrentTab(TAB_SETTINGS);

					} else if (prefs.getString(
							getString(R.string.key_geolocation), null).equals(
							getString(R.string.location_off))) {
						// Value equal to location_off: a dialog offers the system location
						// settings, geolocation is switched off and the settings tab opens; any
						// other value is taken as an address and shown in the banner.
						defaultPrefs.edit()
								.putBoolean("show_geo_alert", true).commit();

						mAlert.setTitle("Ostrzeżenie");
						mAlert.setMessage("Aby korzystać z geolokalizacji aktywuj opcję lokalizacji w ustawieniach telefonu");
						mAlert.setButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// If no activity handles the location settings action,
										// startActivity throws and the dialog is simply dismissed.
										try {
											startActivity(new Intent(
													Settings.ACTION_LOCATION_SOURCE_SETTINGS));
										} catch (Exception e) {
											mAlert.dismiss();
										}

									}
								});
						mAlert.setButton2("Anuluj",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mAlert.dismiss();
									}
								});
						mAlert.setCanceledOnTouchOutside(true);
						mAlert.show();
						final SharedPreferences.Editor editor = defaultPrefs.edit();
						editor.putBoolean(
								getString(R.string.key_geolocation_state),
								false);
						editor.commit();
						mTabHost.setCurrentTab(TAB_SETTINGS);

					} else {
						bottomLocation.setText(prefs.getString(
								getText(R.string.key_geolocation).toString(),
								getText(R.string.location_loading).toString()));
					}
				}
			}

		};

		defaultPrefs.registerOnSharedPreferenceChangeListener(listener);
		// Tapping the location text jumps to the settings tab, where the city or geolocation can
		// be changed.
		mLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomBannerLayout
						.setBackgroundResource(R.drawable.bg_banner_bottom);
				mTabHost.setCurrentTab(TAB_SETTINGS);

			}
		});

		// A missing key defaults to "Filmy" and opens the film tab; any other stored value opens
		// the cinema tab.
		if (defaultPrefs.getString(getText(R.string.key_start_screen)
				.toString(), "Filmy").equals("Filmy")) {
			mCurrentTab = TAB_FILM;
		} else {
			mCurrentTab = TAB_CINEMA;
		}
		mTabHost.setCurrentTab(mCurrentTab);

		adsReady = true;

		// With the noSplash extra set, the tabs are shown at once; otherwise SplashHandler keeps
		// the splash up for 3000 ms on a separate thread.
		if (getIntent().getBooleanExtra("noSplash", false)) {
			setSplashVisibility(false);
		} else {
			new SplashHandler().start();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Returns the Bundle built by onRetainNonConfigurationInstance before a configuration
		// change, and null on a fresh start, in which case the tab chosen in onCreate stays.
		Bundle returnData = (Bundle) getLastNonConfigurationInstance();
		if (returnData != null) {
			mCurrentTab = returnData.getInt("currentTab");
			mTabHost.setCurrentTab(mCurrentTab);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// mTabHost is null only if onCreate never reached getTabHost; in that case nothing is
		// retained.
		if (mTabHost != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("currentTab", mCurrentTab);
			return bundle;
		}

		return super.onRetainNonConfigurationInstance();
	}

	private void addTab(String tag, int drawable, Class<?> activityClass,
			int childPosition) {
		// The tag becomes the string onTabChanged later parses; the content intent launches
		// activityClass inside the tab.
		TabHost.TabSpec newTab = mTabHost.newTabSpec(tag);
		newTab.setIndicator(makeTabIndicator(drawable));
		newTab.setContent(new Intent(this, activityClass));
		mTabHost.addTab(newTab);
	}

	private ImageView makeTabIndicator(int resId) {
		ImageView indicatorView = new ImageView(this);
		indicatorView.setImageResource(resId);
		indicatorView.setBackgroundResource(R.drawable.bg_tab);
		return indicatorView;
	}

	@Override
	public void onTabChanged(String tabIdString) {
		// settingsss is true only while the settings tab is selected: any change clears it, and
		// the switch sets it again for settings. Example: settings to film turns it from true to
		// false, and the film case adds nothing.
		if (defaultPrefs.getBoolean("settingsss", false))
			defaultPrefs.edit().putBoolean("settingsss", false).commit();

		mCurrentTab = mTabHost.getCurrentTab();

		// na zakładce ustawień toaster jest usuwany i zapamiętywany jest ten stan
		switch (Integer.parseInt(tabIdString)) {
		case TAB_CINEMA:

			break;
		case TAB_FILM:
			break;
		case TAB_SEARCH:

			break;
		case TAB_SETTINGS:
			// The toaster view is removed from the top of maintab_main on the settings tab;
			// initWPToaster inserts it again.
			ln.removeView(mToasterView.getView());
			defaultPrefs.edit().putBoolean("settingsss", true).commit();
			break;
		}
	}

	private void initAds() {
		wpInter = new InterstitialAdWrapper(this);
		// The toaster layout is inflated without a parent and added at index 0 of maintab_main, so
		// it sits above the tab content.
		View toasterLayout = getLayoutInflater().inflate(
				R.layout.ads_toaster_layout, null);
		mToasterView = new ToasterAdWrapper(toasterLayout,
				R.id.ToasterAdWrapper, R.id.toaster);

		ln = (LinearLayout) findViewById(R.id.maintab_main);
		ln.addView(mToasterView.getView(), 0);
	}

	// ADS initial section
	public static void initWPInter(int smartID, String interstitialPageID,
			int interstitialFormatID) {
		// Before onCreate finishes, the static ad fields may be null. adsReady keeps calls from that
		// point from reaching them.
		if (adsReady) {
			wpInter.loadAd(smartID, interstitialPageID, interstitialFormatID);
		}
	}

	public static void initWPToaster(final int smartID, final String pageID) {
		if (adsReady) {
			// Removing before adding keeps the view from being added twice, which addView would
			// reject for a view that already has a parent, and puts it back at the top after
			// loading.
			ln.removeView(mToasterView.getView());
			mToasterView.loadAd(smartID, pageID, 16571);
			ln.addView(mToasterView.getView(), 0);
		}
	}

	// koniec ADS initial section
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("MainTabActivity", "onDestroy");
		// Both ad wrappers are released together with the activity.
		wpInter.release();
		mToasterView.release();
		// The listener was registered in onCreate and must not outlive this activity.
		defaultPrefs.unregisterOnSharedPreferenceChangeListener(listener);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v("MainTabActivity", "onRestart");
		// Sets main_tab_restart on every restart; this class never reads it.
		defaultPrefs.edit().putBoolean("main_tab_restart", true).commit();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Same rule as the refresh click: a live query when geolocation is on, otherwise the
		// stored city, with all cities as the fallback.
		if (defaultPrefs.getBoolean(getText(R.string.key_geolocation_state)
				.toString(), false)) {
			startLocationService();

		} else {
			bottomLocation.setText(defaultPrefs.getString(getText(
					R.string.key_default_location).toString(), getText(
					R.string.settings_all_cities).toString()));
		}

		// Registered on each resume and removed in onPause, so update stamps reach the banner only
		// while this screen is in front.
		registerReceiver();
	}

	private void registerReceiver() {
		// Reuses a receiver that is still set; onPause clears the field, so after a pause a new
		// one is built.
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					Log.e(TAG, "ACTION: " + intent.getAction());

					mActual.setText(getString(R.string.aktualizacja)
							+ sdfDateTime.format(new Date(System
									.currentTimeMillis())));
					mRefresh.clearAnimation();
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("pl.wp.cinemabrowser.cinemas_updated");
		// Registered on the application context with a Handler made on the main thread during
		// onResume, so onReceive runs there and may touch views; only the cinemas_updated action
		// is delivered.
		getApplicationContext().registerReceiver( mReceiver, filter, null, new Handler());
	}

	@Override
	public void onPause() {
		super.onPause();

		// Unlike the other reads of this key, a missing value defaults to true here, so the stop
		// command is sent in that case too.
		if (defaultPrefs.getBoolean(getText(R.string.key_geolocation_state)
				.toString(), true)) {
			stopLocationService();
		}
		// The null check together with clearing the field keeps a second pause from unregistering
		// a receiver that is no longer registered, which would throw.
		if(mReceiver != null ){
			getApplicationContext().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// KeyHandler gets the key first; a true result means it was consumed and the default
		// handling is skipped.
		if (KeyHandler.handleKey(this, keyCode, event)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void startLocationService() {
		Log.e(TAG, "startLocation");
		Intent intent = new Intent(Intent.ACTION_RUN,null,
				getApplicationContext(), LocationQueryService.class);

		// COMMAND_START starts location queries. The receiver writes the resolved address into the
		// bottom banner.
		intent.putExtra(LocationQueryService.EXTRA_COMMAND_STRING, LocationQueryService.COMMAND_START);
		// Each start builds a new AddressResolverTextViewSetter bound to the banner's location
		// TextView and passes its receiver in the intent.
		intent.putExtra(
				"pl.wp.cinemabrowser.extra.LOCATION_RECEIVER",
				new AddressResolverTextViewSetter(getApplicationContext(),
						(TextView) findViewById(R.id.bottombanner_location))
						.getLocationReceiver());
		startService(intent);
	}

	private void stopLocationService() {
		Log.e(TAG, "stopLocation");
		Intent intent = new Intent(Intent.ACTION_RUN,null, this,
				LocationQueryService.class);

		// COMMAND_STOP is sent on pause. COMMAND_STOP_NOW in stopLocationServiceNow is sent when
		// geolocation is switched off. LocationQueryService gives them meaning.
		intent.putExtra(LocationQueryService.EXTRA_COMMAND_STRING, LocationQueryService.COMMAND_STOP);
		startService(intent);
	}

	private void stopLocationServiceNow() {
		Log.e(TAG, "stopLocation");
		Intent intent = new Intent(Intent.ACTION_RUN,null, this,
				LocationQueryService.class);

		intent.putExtra(LocationQueryService.EXTRA_COMMAND_STRING, LocationQueryService.COMMAND_STOP_NOW);
		startService(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The info item opens InfoActivity; all other items fall through to the default handling.
		case R.id.itemInfo:
			startActivity(new Intent(this, InfoActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// splash section

	private void setSplashVisibility(final boolean visibility) {
		// SplashHandler calls this from a background thread, so the view changes go through
		// runOnUiThread; true shows the splash and hides the tabs, false does the reverse.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.maintab_main)
						.setVisibility(visibility ? View.GONE : View.VISIBLE);
				findViewById(R.id.maintab_splash)
						.setVisibility(!visibility ? View.GONE : View.VISIBLE);
			}
		});
	}

	/**
	 * Background thread: after 3000 ms it shows the tabs, sets key_splash_screen_stop, and opens
	 * StartActivity when first_time is true or missing; an interrupt during the wait skips all of
	 * this.
	 */
	class SplashHandler extends Thread {

		@Override
		public void run() {
			try {
				sleep(3000);
				setSplashVisibility(false);
				defaultPrefs
						.edit()
						.putBoolean(
								getString(R.string.key_splash_screen_stop),
								true).commit();
				if (defaultPrefs.getBoolean(getString(R.string.first_time),
						true)) {
					final Intent intent = new Intent(getApplicationContext(),
							StartActivity.class);
					startActivity(intent);
				}
			} catch (InterruptedException e) {
			}
		}
	}
}
