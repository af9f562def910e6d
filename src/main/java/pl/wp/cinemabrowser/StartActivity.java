/*
 * First-run screen that asks the user either to use geolocation or to pick a default city. The
 * city list is loaded asynchronously into a spinner with a prompt entry first. While the list is
 * empty, a loading placeholder is shown and the list is queried again after 500 ms. Checking the
 * box stores geolocation as on, clears the first-time flag and finishes the screen. Picking a city
 * stores it, turns geolocation off, clears the first-time flag and looks up the city's id. Once a
 * lookup finds the city, UpdateService is started with FILMS_IN_CITY and the screen finishes.
 */
package pl.wp.cinemabrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.cinemabrowser.location.LocationQueryService;
import pl.wp.cinemabrowser.update.UpdateService;
import pl.wp.cinemabrowser.util.NotifyingAsyncQueryHandler;

public class StartActivity extends Activity implements NotifyingAsyncQueryHandler.AsyncQueryListener {

	private SharedPreferences defaultPrefs;

	/**
	 * One shared editor is used for the commits made from both listeners.
	 */
	private SharedPreferences.Editor editor;

	private Spinner mSpinner;

	private CheckBox mCheckBox;
	
    /**
     * Cursor behind the spinner: spinner position p maps to cursor row p - 1.
     */
    private Cursor mCursor;
	
    private Uri mCityAllUri;

	private NotifyingAsyncQueryHandler mHandler;

    private String TAG = "StartActivity";
	
	private static final int TOKEN_CITY_ALL_QUERY = 1;
	private static final int TOKEN_CITY_ID_QUERY = 2;
	
	private  AlertDialog mAlert;

	private AdapterView.OnItemSelectedListener listener;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_start);
		
		mCityAllUri = ScheduleContract.City.buildUri();
		
		mHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);
		mHandler.startQuery(TOKEN_CITY_ALL_QUERY, mCityAllUri, ScheduleContract.Projections.CITY);
		
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		mCheckBox = (CheckBox)findViewById(R.id.checkbox);
		mSpinner = (Spinner)findViewById(R.id.spinner);
		
		editor = defaultPrefs.edit();
		// The close-start flag is written as true here and again on every resume.
		defaultPrefs.edit().putBoolean(getString(R.string.key_close_start_activity), true).commit();
		
		mCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(((CheckBox)v).isChecked()){
					Log.e(TAG,"checked");
					editor.putBoolean(getString(R.string.key_geolocation_state), true);
					editor.commit();
					editor.putBoolean(getString(R.string.first_time), false);
					editor.commit();
					finish();
				}
			}
		});
		
		// The spinner stays unclickable until a non-empty city list arrives.
		mSpinner.setClickable(false);
		
		listener = new AdapterView.OnItemSelectedListener() {
			// The first selection is fired by the spinner itself, not the user
			boolean isSpinnerFirst = true;
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				if(isSpinnerFirst){
					isSpinnerFirst = false;
				}
				else if (position > 0) {
					// position - 1 skips the leading "default location" prompt entry, which picks
					// nothing.
					mCursor.moveToPosition(position-1);
					final String cityName = mCursor.getString(mCursor.getColumnIndex("name"));
					editor.putString(getString(R.string.key_default_location),cityName);
					editor.commit();
					editor.putBoolean(getString(R.string.key_geolocation_state), false);
					editor.commit();
					editor.putBoolean(getString(R.string.first_time), false);
					editor.commit();
					Uri mCityUri = ScheduleContract.City.buildUriName(cityName);
					mHandler.startQuery(TOKEN_CITY_ID_QUERY, mCityUri, ScheduleContract.Projections.CITY);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.e(TAG,"nothing");
				
			}
		};
	}
	
	@Override
	public void onResume(){
		Log.v(TAG, "onResume()");
		super.onResume();
		defaultPrefs.edit().putBoolean(getString(R.string.key_close_start_activity), true).commit();
		// first_time defaults to true. finish() does not return early, so the LocationQueryService
		// command below still runs.
		if(!defaultPrefs.getBoolean(getString(R.string.first_time), true)){
			finish();
		}
		
		Intent intent = new Intent(Intent.ACTION_RUN, null, this,
				LocationQueryService.class);
		intent.putExtra(LocationQueryService.EXTRA_COMMAND_STRING, LocationQueryService.COMMAND_CANCEL_SHUTDOWN);
		startService(intent);
	}

	
	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// Only the city list backs the spinner; a lookup by name leaves it in place.
		if (token == TOKEN_CITY_ALL_QUERY) mCursor = cursor;
		// Both kinds of cursor are handed to the activity's lifecycle.
		startManagingCursor(cursor);
		if (token == TOKEN_CITY_ALL_QUERY) {

			if (mCursor.getCount() > 0) {

				List<CharSequence> citiesList = new ArrayList<CharSequence>();
				citiesList.add(getString(R.string.settings_default_location));
				for (int i = 0; i < mCursor.getCount(); i++) {
					mCursor.moveToPosition(i);
					citiesList.add(mCursor.getString(mCursor
							.getColumnIndex("name")));
				}

				ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
						this,
						android.R.layout.simple_spinner_item,
						citiesList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// The listener is detached while the adapter is swapped and attached again
				// afterwards; its first callback is then skipped by isSpinnerFirst.
				mSpinner.setOnItemSelectedListener(null);
				mSpinner.setAdapter(adapter);
				mSpinner.setClickable(true);
				mSpinner.setOnItemSelectedListener(listener);
			} else {
				List<CharSequence> citiesList = new ArrayList<CharSequence>();
				// A single placeholder entry, and the spinner stays unclickable.
				citiesList.add("Wczytywanie miast");
				
				ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
						this,
						android.R.layout.simple_spinner_item,
						citiesList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSpinner.setAdapter(adapter);
				
				// Cities not loaded yet; query again shortly, once per timer, while the screen is open
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						// The task cancels its own timer, so the timer thread stops after one run.
						// The isFinishing check stops a new query once the screen is closing.
						timer.cancel();
						if (!isFinishing()) {
							mHandler.startQuery(TOKEN_CITY_ALL_QUERY, mCityAllUri, ScheduleContract.Projections.CITY);
						}
					}
				}, 500);

			}
		} else if (token == TOKEN_CITY_ID_QUERY) {
			// A lookup that finds no city does nothing, and the screen stays open.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				final String cityId = cursor.getString(cursor.getColumnIndex("id_city"));
				Log.e(TAG,"asdasd: " + cursor.getCount() + " asdasd: "
						+ cursor.getString(cursor.getColumnIndex("name")) + " id: " + cityId);
				Intent intent = new Intent("FILMS_IN_CITY", null, this,
						UpdateService.class);
				intent.putExtra("CITY_ID", Integer.parseInt(cityId));
				startService(intent);
				finish();
			}
		}
	}
}
