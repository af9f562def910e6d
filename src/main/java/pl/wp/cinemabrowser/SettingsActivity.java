/*
 * Preference screen for the start screen, the geolocation switch and the default city. onCreate
 * loads the city list asynchronously to fill the default-location choices, with the all-cities
 * label first. A listener, registered from onResume until onPause, keeps the summaries in sync.
 * When a specific city is picked with geolocation off, the listener clears the incurrentcity flag
 * on every film and looks up the city's id; onQueryComplete then starts UpdateService with
 * FILMS_IN_CITY for it. Picking all cities, or a name that matches no city, sets the flag on every
 * film.
 */
package pl.wp.cinemabrowser;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;

import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.cinemabrowser.update.UpdateService;
import pl.wp.cinemabrowser.util.KeyHandler;
import pl.wp.cinemabrowser.util.NotifyingAsyncQueryHandler;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
		NotifyingAsyncQueryHandler.AsyncQueryListener {
	private static final String TAG = "SettingsActivity";
	private ListPreference startScreen;
	private ListPreference defaultLocation;
	private CheckBoxPreference geolocation;
	
	private NotifyingAsyncQueryHandler mHandler;

	/**
	 * The two tokens tell the city-list load apart from a lookup of one city by name.
	 */
	private static final int TOKEN_CITY_ALL_QUERY = 1;
	private static final int TOKEN_CITY_ID_QUERY = 2;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");

		addPreferencesFromResource(R.xml.preferences);
		startScreen = (ListPreference) this.getPreferenceScreen().findPreference(getString(R.string.key_start_screen));
		geolocation = (CheckBoxPreference) this.getPreferenceScreen().findPreference(getString(R.string.key_geolocation_state));
		defaultLocation = (ListPreference) this.getPreferenceScreen().findPreference(getString(R.string.key_default_location));
		
		Uri mCityAllUri = ScheduleContract.City.buildUri();
		mHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);
		// The default-location choices stay as the XML gives them until this query's result
		// reaches onQueryComplete.
		mHandler.startQuery(TOKEN_CITY_ALL_QUERY, mCityAllUri, ScheduleContract.Projections.CITY);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
		// The default city's summary is hidden while geolocation is on, since SearchActivity then
		// filters by the geolocated city.
		if (geolocation.isChecked()) {
			Log.v(TAG, "lokalizacja domyslna");
			defaultLocation.setSummary(null);
		} else {
			defaultLocation.setSummary(defaultLocation.getEntry());
		}

		startScreen.setSummary(startScreen.getEntry());
		// The listener is active only while the screen is in front; onPause unregisters it.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals(getString(R.string.key_start_screen))) {
			startScreen.setSummary(startScreen.getEntry());
		} 
		else if (key.equals(getString(R.string.key_geolocation_state))) {
			Log.e(TAG, "R.string.key_geolocation_state: " + sharedPreferences.getBoolean(getString(R.string.key_geolocation_state), false));
			// A missing value reads as true, so only an explicit false runs the geolocation-off
			// branch, which shows the stored default city and recomputes the film flag for it.
			if (!sharedPreferences.getBoolean(key,true)) {
				Log.e(TAG, "R.string.key_geolocation_state:false");
				geolocation.setChecked(false);
				defaultLocation.setSummary(defaultLocation.getEntry());

				String cityName = sharedPreferences.getString(getString(R.string.key_default_location),getString(R.string.settings_all_cities));
				if(!cityName.equals(getString(R.string.settings_all_cities))){
					// Every film is hidden first; the city-id lookup answered in onQueryComplete
					// then starts UpdateService for that city.
					showNoneFilmsInCities();
					Uri mCityUri = ScheduleContract.City.buildUriName(cityName);
					mHandler.startQuery(TOKEN_CITY_ID_QUERY, mCityUri, ScheduleContract.Projections.CITY);
				}
				else{
					showAllFilmsInCities();
				}
			} else {
				defaultLocation.setSummary(null);
			}
		}
		else if (key.equals(getString(R.string.key_default_location))) {
			ListPreference listPref = (ListPreference) findPreference(key);
			listPref.setSummary(listPref.getEntry());
			
			// Picking a city turns geolocation off. If the box was checked, this persists the
			// change and re-enters this listener through the geolocation-state branch.
			geolocation.setChecked(false);
			
			String cityName = sharedPreferences.getString(key,getString(R.string.settings_all_cities));
			if(!cityName.equals(getString(R.string.settings_all_cities))){
				showNoneFilmsInCities();
				Uri mCityUri = ScheduleContract.City.buildUriName(cityName);
				mHandler.startQuery(TOKEN_CITY_ID_QUERY, mCityUri, ScheduleContract.Projections.CITY);
			}
			else{
				showAllFilmsInCities();
			}
		}
		else if(key.equals(getString(R.string.key_geolocation))){
			// A geolocation value equal to the location_off label unchecks the switch; a null
			// value is ignored.
			String location = sharedPreferences.getString(getString(R.string.key_geolocation), null);
			if (location != null)
				if(location.equals(getString(R.string.location_off))){
				geolocation.setChecked(false);
				}
		}
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (cursor != null) {
			if (token == TOKEN_CITY_ALL_QUERY) {
				startManagingCursor(cursor);
				// The arrays are one longer than the cursor: index 0 holds the all-cities label
				// and city i goes to i + 1, so 3 cities give 4 choices. Entry and value are both
				// the city name, so the stored preference is a name, which buildUriName later
				// looks up.
				CharSequence[] entries = new CharSequence[cursor.getCount() + 1];
				CharSequence[] entryValues = new CharSequence[cursor.getCount() + 1];
				entries[0] = getText(R.string.settings_all_cities);
				entryValues[0] = getText(R.string.settings_all_cities);
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					entryValues[i + 1] = cursor.getString(cursor.getColumnIndex("name"));
					entries[i + 1] = cursor.getString(cursor.getColumnIndex("name"));
				}
				defaultLocation.setEntries(entries);
				defaultLocation.setEntryValues(entryValues);
				
				if(!geolocation.isChecked()){
					Log.v("Settings","lokalizacja gps wylaczona:"+ defaultLocation.getEntry());
					defaultLocation.setSummary(defaultLocation.getEntry());
				}
			} else if (token == TOKEN_CITY_ID_QUERY) {
				Log.e(TAG, "onQueryComplete:TOKEN_CITY_ID_QUERY");
				startManagingCursor(cursor);
				String cityId = null;
				// Only the first matching row is used. Integer.parseInt throws if id_city is not
				// numeric.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					cityId = cursor.getString(cursor.getColumnIndex("id_city"));
					Log.e(TAG, "asdasd: " + cursor.getCount() + " asdasd: "
							+ cursor.getString(cursor.getColumnIndex("name")) + " id: " + cityId);
					Intent intent = new Intent("FILMS_IN_CITY", null, this, UpdateService.class);
					intent.putExtra("CITY_ID", Integer.parseInt(cityId));
					startService(intent);
				} else {
					showAllFilmsInCities();
				}
			}
		}
	}

	/**
	 * Sets incurrentcity to 1 on every film row (the selection is null) and notifies observers of
	 * the film URI.
	 */
	private void showAllFilmsInCities() {

		ContentValues values = new ContentValues();

		values.put("incurrentcity", "1");

		getContentResolver().update(ScheduleContract.Film.buildUri(), values, null, null);
		getContentResolver().notifyChange(ScheduleContract.Film.buildUri(), null);

	}

	/**
	 * Same as showAllFilmsInCities but with 0, which leaves film searches empty until the flag is
	 * set again.
	 */
	private void showNoneFilmsInCities() {

		ContentValues values = new ContentValues();

		values.put("incurrentcity", "0");

		getContentResolver().update(ScheduleContract.Film.buildUri(), values, null, null);
		getContentResolver().notifyChange(ScheduleContract.Film.buildUri(), null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// try to key handler
		if (KeyHandler.handleKey(this, keyCode, event))
			return true;
		// key not handled
		return super.onKeyDown(keyCode, event);
	}

}
