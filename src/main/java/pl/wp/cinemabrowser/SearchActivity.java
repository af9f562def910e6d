/*
 * Searches the schedule data for cinemas or films whose name contains the typed text and lists the
 * matches under a banner header. Two checkable image views act as a type switch, and mSearchType
 * holds the chosen type's view id, which also serves as the query token. startSearch runs when the
 * go button is clicked or Enter is pressed, and it starts an async query. onQueryComplete then
 * fills the list with a cinema or film adapter, or shows the no-result text. onItemClick opens the
 * tapped row's cinema or film by URI. Switching the type clears the list and hides the no-result
 * text.
 */
package pl.wp.cinemabrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import pl.wp.ads.BannerAdWrapper;
import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.cinemabrowser.gui.CheckableImageView;
import pl.wp.cinemabrowser.util.KeyHandler;
import pl.wp.cinemabrowser.util.NotifyingAsyncQueryHandler;

public class SearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		NotifyingAsyncQueryHandler.AsyncQueryListener, View.OnKeyListener {

	/**
	 * Holds either R.id.search_type_cinema or R.id.search_type_film; the same id is passed as the
	 * query token, so onQueryComplete can tell which search a cursor came from.
	 */
	private int mSearchType;

	private CheckableImageView mSearchFilms;
	private CheckableImageView mSearchCinemas;
	private TextView mTextView;

	/** The banner ad shown as the list header */
	private BannerAdWrapper wpBanner;

	/**
	 * A new handler is made for every search, and each one reports back to onQueryComplete.
	 */
	private NotifyingAsyncQueryHandler mHandler;

	private CinemaCursorAdapter mCinemaAdapter;
	private FilmCursorAdapter mFilmAdapter;

	private String TAG = "SearchActivity";

	private ListView mListView;
	ImageView mImageView;
	SharedPreferences prefs;
	/**
	 * LIKE pattern for the city column; "%" matches every city and is used whenever the stored
	 * choice equals the all-cities label.
	 */
	private String defaultCity = "%";

	private AutoCompleteTextView mAutoCompleteTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		mImageView = (ImageView) findViewById(R.id.search_btn_go);
		mImageView.setOnClickListener(this);

		mSearchCinemas = (CheckableImageView) findViewById(R.id.search_type_cinema);
		mSearchFilms = (CheckableImageView) findViewById(R.id.search_type_film);

		mSearchCinemas.setOnClickListener(this);
		mSearchFilms.setOnClickListener(this);
		// Cinema search is the starting type.
		mSearchCinemas.setChecked(true);

		mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.search_query);
		mAutoCompleteTextView.setOnKeyListener(this);
		mTextView = (TextView) findViewById(R.id.no_result);
		mTextView.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.search_list);
		mListView.setOnItemClickListener(this);

		// Inflate the ad layout and add the banner as the list header
		LayoutInflater inflater = getLayoutInflater();
		View adsLayout = inflater.inflate(R.layout.ads_layout, null);
		wpBanner = new BannerAdWrapper(adsLayout, R.id.BannerAdWrapper2, R.id.banner2, R.id.adView2);
		// The header takes list position 0, so adapter rows sit one position lower in onItemClick.
		mListView.addHeaderView(wpBanner.getView());

	}

	@Override
	protected void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		// Integer.valueOf throws NumberFormatException if any of these id strings is not numeric.
		wpBanner.loadAd(Integer.valueOf(this.getString(R.string.ad_smart_siteID)), this.getString(R.string.ad_smart_banner_pageID),
				Integer.valueOf(this.getString(R.string.ad_smart_banner_formatID)));
		MainTabActivity.initWPInter(Integer.valueOf(this.getString(R.string.ad_smart_siteID)),
				this.getString(R.string.ad_smart_interstitial_pageID),
				Integer.valueOf(this.getString(R.string.ad_smart_interstitial_formatID)));
		MainTabActivity.initWPToaster(Integer.valueOf(this.getString(R.string.ad_smart_siteID)),
				this.getString(R.string.ad_smart_toaster_pageID));

		// Previous state
		mSearchType = (mSearchCinemas.isChecked()) ? R.id.search_type_cinema : R.id.search_type_film;

		// Results from before a pause are not kept; the user must search again.
		mListView.setAdapter(null);

	}

	@Override
	protected void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard before leaving the screen.
		imm.hideSoftInputFromWindow(mAutoCompleteTextView.getWindowToken(), 0);
		mTextView.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// The two type buttons behave as a radio pair: each one unchecks the other, empties the
		// list and hides the no-result text.
		switch (v.getId()) {
		case R.id.search_type_cinema:
			mSearchType = R.id.search_type_cinema;
			mTextView.setVisibility(View.GONE);
			mListView.setAdapter(null);
			mSearchFilms.setChecked(false);
			mSearchCinemas.setChecked(true);
			break;
		case R.id.search_type_film:
			mSearchType = R.id.search_type_film;
			mTextView.setVisibility(View.GONE);
			mListView.setAdapter(null);
			mSearchCinemas.setChecked(false);
			mSearchFilms.setChecked(true);
			break;
		case R.id.search_btn_go:
			startSearch();
			break;
		default:
			break;
		}
	}

	private void startSearch() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mAutoCompleteTextView.getWindowToken(), 0);
		// The type is re-read from the check state instead of trusting the field.
		mSearchType = (mSearchCinemas.isChecked()) ? R.id.search_type_cinema : R.id.search_type_film;
		mHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);

		switch (mSearchType) {
		case R.id.search_type_cinema: {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// When geolocation is on, the city comes from key_geolocation, otherwise from
			// key_default_location; in both cases a missing value or the all-cities label becomes
			// "%".
			Boolean isGpsOn = prefs.getBoolean(getString(R.string.key_geolocation_state), false);
			if (isGpsOn) {
				defaultCity = prefs.getString(getString(R.string.key_geolocation), getText(R.string.settings_all_cities).toString());
				if (defaultCity.equals(getText(R.string.settings_all_cities).toString()))
					defaultCity = "%";
			} else {
				defaultCity = prefs.getString(getText(R.string.key_default_location).toString(), getText(R.string.settings_all_cities)
						.toString());
				if (defaultCity.equals(getText(R.string.settings_all_cities).toString()))
					defaultCity = "%";
			}
			// The typed text is wrapped in % for a substring match, so "kin" becomes "%kin%". Any
			// % or _ typed by the user also acts as a wildcard.
			mHandler.startQuery(R.id.search_type_cinema, ScheduleContract.City.buildUriAll(),
					ScheduleContract.Projections.CINEMA_CITY_TAG_ALL,
					"cinemaName like ? AND cityName like ? ",
					new String[] { "%" + mAutoCompleteTextView.getText().toString() + "%", defaultCity }, "cinema.name ASC");

			break;
		}
		case R.id.search_type_film: {
			// Only films flagged incurrentcity = 1 are searched; SettingsActivity writes that
			// flag.
			mHandler.startQuery(R.id.search_type_film, ScheduleContract.FilmGenre.buildUriAll(),
					ScheduleContract.Projections.FILM_GENRE_ALL, "title like ? AND incurrentcity = 1",
					new String[] { "%" + mAutoCompleteTextView.getText().toString() + "%" },
					"film.title ASC");

			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// try to key handler
		if (KeyHandler.handleKey(this, keyCode, event))
			return true;
		// key not handled
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A result for a type that is no longer chosen is closed and dropped. A null, closed or empty
	 * cursor shows the no-result text instead of a list.
	 */
	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {

		// A result of the type that is no longer chosen is dropped.
		if (token != mSearchType) {
			if (cursor != null) cursor.close();
			return;
		}
		if ((cursor == null) || (cursor.isClosed()) || cursor.getCount() <= 0) {
			if (cursor != null) cursor.close();
			mTextView.setVisibility(View.VISIBLE);
			mListView.setAdapter(null);
			return;
		} else {
			// Hands the cursor to the activity's lifecycle, so it is not closed here.
			startManagingCursor(cursor);
			switch (token) {
			case R.id.search_type_cinema: {
				mTextView.setVisibility(View.GONE);
				mCinemaAdapter = new CinemaCursorAdapter(SearchActivity.this, cursor);
				mListView.setAdapter(mCinemaAdapter);
				mCinemaAdapter.notifyDataSetChanged();
				break;
			}
			case R.id.search_type_film: {
				mTextView.setVisibility(View.GONE);
				mFilmAdapter = new FilmCursorAdapter(this.getBaseContext(), cursor);
				mListView.setAdapter(mFilmAdapter);
				mFilmAdapter.notifyDataSetChanged();
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The banner header opens nothing.
		if (position == 0) {
			return;
		}
		mSearchType = (mSearchCinemas.isChecked()) ? R.id.search_type_cinema : R.id.search_type_film;

		switch (mSearchType) {
		case R.id.search_type_cinema: {
			// Subtracts 1 for the header, so a tap at position 3 reads adapter row 2. The row's
			// "id" column builds the URI, which is sent both as the intent data and as an extra.
			Cursor cursor = (Cursor) mCinemaAdapter.getItem(position - 1);
			String cinemaId = cursor.getString(cursor.getColumnIndex("id"));
			Uri cinemaUri = ScheduleContract.Cinema.buildUri(cinemaId);
			
			Intent intent = new Intent(Intent.ACTION_VIEW, cinemaUri);
			intent.putExtra("pl.wp.cinemabrowser.extra.CINEMA_ID", cinemaUri);
			startActivity(intent);
			break;
		}
		case R.id.search_type_film: {
			Cursor cursor = (Cursor) mFilmAdapter.getItem(position - 1);
			String filmId = cursor.getString(cursor.getColumnIndex("id"));
			Uri filmUri = ScheduleContract.Film.buildUri(filmId);

			Intent intent = new Intent(Intent.ACTION_VIEW, filmUri);
			intent.putExtra("pl.wp.cinemabrowser.extra.FILM_ID", filmUri);
			startActivity(intent);
			break;
		}
		default:
			break;
		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down of Enter starts a search. Returning false leaves the key to the text
		// view's normal handling.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			startSearch();
		}
		return false;
	}
}
