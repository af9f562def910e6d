/*
 * Shows the films one cinema screens on today or any of the next seven days. onCreate reads the
 * cinema from the intent and builds the day strip, sort toggles, ads and spinner. onResume either
 * starts UpdateService for this cinema and waits for its broadcast, or, once content is known to
 * be updated, queries the schedule directly. updateLayout reads the status the service left in
 * shared preferences, shows the spinner, an error or the list, and on success runs an async query
 * whose cursor onQueryComplete hands to FilmsInCinemaCursorAdapter. Day and sort taps work only
 * after that first success, and re-query or re-sort the list.
 */
package pl.wp.cinemabrowser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.wp.ads.BannerAdWrapper;
import pl.wp.ads.InterstitialAdWrapper;
import pl.wp.ads.ToasterAdWrapper;
import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.cinemabrowser.gui.CheckableImageView;
import pl.wp.cinemabrowser.location.LocationQueryService;
import pl.wp.cinemabrowser.update.UpdateService;
import pl.wp.cinemabrowser.util.NotifyingAsyncQueryHandler;

/**
 * Activity  displays films showing in particular cinema
 */
public class FilmsInCinemaActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        NotifyingAsyncQueryHandler.AsyncQueryListener {
    private static final String TAG = "FilmsInCinemaActivity";
    /**
     * Token passed with every schedule query; onQueryComplete never inspects it, so every
     * completed query is handled as a schedule result.
     */
    private static final int TOKEN_SCHEDULE = 1;
    
    /**
     * Intent keys the caller fills in. The cinema id must parse as an integer for the
     * UpdateService request in onResume. EXTRA_ORANGE equal to 1 shows the Orange Wednesday icon;
     * any other value, or no extra at all (default 0), leaves the icon as the layout has it.
     */
    protected static final String EXTRA_CINEMA_ID = "pl.wp.cinemabrowser.extra.CINEMA_ID_FICA";
    protected static final String EXTRA_CINEMA_NAME = "pl.wp.cinemabrowser.extra.CINEMA_NAME_FICA";
    protected static final String EXTRA_CINEMA_CITY = "pl.wp.cinemabrowser.extra.CINEMA_CITY_FICA";
    protected static final String EXTRA_ORANGE = "pl.wp.cinemabrowser.extra.CINEMA_ORANGE_FICA";

    private LinearLayout ln;
    private ToasterAdWrapper mToasterView;

    private Context mContext;

    private NotifyingAsyncQueryHandler mHandler;

    private Uri mScheduleUri;
    private Uri mGenreTagAllUri;

    /**
     * View id of the day tab last queried. It starts at 0, which no generated view id equals, so
     * the first tap on any day, today included, passes the guard in onClick and runs a query.
     */
    private int alreadySelected;

    private CheckableImageView mSortTime;
    private CheckableImageView mSortAz;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    ImageView throbber;
    private RelativeLayout updating;
    private TextView httpError;
    private TextView jsonError;
    private HorizontalScrollView dayScrollView;

    private String mCinemaId;
    private TextView mCinemaName;
    private TextView mCityName;
    private ListView mListView;
    private FilmsInCinemaCursorAdapter mFilmsInCinemaAdapter;
    private TextView daybannerToday;
    private TextView daybannerNext1;
    private TextView daybannerNext2;
    private TextView daybannerNext3;
    private TextView daybannerNext4;
    private TextView daybannerNext5;
    private TextView daybannerNext6;
    private TextView daybannerNext7;
    /**
     * Dates in yyyy-MM-dd form for today and the seven following days. They are computed once in
     * onCreate, shown on the day strip and bound into the date filter of startQuery.
     */
    String today;
    String dayNext1;
    String dayNext2;
    String dayNext3;
    String dayNext4;
    String dayNext5;
    String dayNext6;
    String dayNext7;
    /**
     * Day bound into the schedule query; it starts as today and changes only through day taps in
     * onClick.
     */
    private String selectedDay;
    SharedPreferences updatePrefs;
    /**
     * Last cursor delivered to onQueryComplete.
     */
    private Cursor mCursor;
    
    protected Bitmap mPlaceholderBitmap;
    protected RotateAnimation mRotate;

    /**
     * 86,400,000 ms. Day N is the current time plus N times this; for example, dayNext3 is now
     * plus 259,200,000 ms, then formatted.
     */
    final long oneDayMillis = 24 * 60 * 60 * 1000;
    protected boolean mScrolling = false;
    /**
     * Set only in updateLayout when the service reports an updated status. Once true, onResume
     * skips the service and queries directly, and onClick starts reacting to taps.
     */
    private boolean contentUpdated = false;
    /**
     * Remembers an empty result that arrived while the activity was in the background, so that
     * onResume can show the empty-day toast later.
     */
    private boolean cursorEmptyMessage;
    /**
     * True between onResume and onPause; onQueryComplete uses it to decide whether to show the
     * empty-day toast now or defer it.
     */
    private boolean isInFront;
    /**
     * Receiver for the service's update broadcast. It is created in registerReceiver and cleared
     * in onPause.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Holds "_id" followed by 34 genre names, 35 entries in all.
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

    private BannerAdWrapper wpBanner;
    private InterstitialAdWrapper wpInter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The application context is used both to start UpdateService and to unregister mReceiver
        // in onPause. That matches registerReceiver, which registers on the application context.
        mContext = getApplicationContext(); 

        setContentView(R.layout.activity_films_in_cinema);
        
        wpInter = new InterstitialAdWrapper(this);
        
        // These are the same prefs the update service writes the status to.
        updatePrefs = getSharedPreferences("pl.wp.cinemabrowser.cinemabrowser_update", MODE_PRIVATE);
        // The cinema id, name, city and orange flag all come from the launching intent; the id
        // also selects the schedule URI.
        Intent myIntent = getIntent();
        mCinemaId = myIntent.getStringExtra(EXTRA_CINEMA_ID);
        mScheduleUri = ScheduleContract.Schedule.buildUriCinemaId(mCinemaId);
        
        String cinemaName = myIntent.getStringExtra(EXTRA_CINEMA_NAME);
        String cinemaCity = myIntent.getStringExtra(EXTRA_CINEMA_CITY);
        int orangeWednesdays = myIntent.getIntExtra(EXTRA_ORANGE, 0);

        final LinearLayout banner = (LinearLayout) findViewById(R.id.topbanner);
	    // Tapping the top banner returns to MainTabActivity. FLAG_ACTIVITY_CLEAR_TOP removes the
	    // activities stacked above an existing instance, and noSplash is passed to that activity.
	    banner.setOnClickListener(new View.OnClickListener() { @Override
	    	public void onClick(View v) { 
	    		Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);
	    		intent.putExtra("noSplash", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(intent);
	    	} 
	    });

        mCinemaName = (TextView) findViewById(R.id.cinema_name);
        mCinemaName.setText(cinemaName);

        mCityName = (TextView) findViewById(R.id.city_name);
        mCityName.setText(cinemaCity);
        
        // Only a flag of exactly 1 shows the Orange Wednesday icon and its click handler.
        if (orangeWednesdays == 1)
        	setOrangeWednesdaysVisibility(true);
        
        mGenreTagAllUri = ScheduleContract.FilmGenre.buildUriAll();
        
        mListView = (ListView) findViewById(R.id.film_list);
        mListView.setOnItemClickListener(this);
        
        // The ad banner becomes the list header. Adapter rows therefore start at list position 1,
        // which onItemClick compensates for.
        View bannerLayoutView = getLayoutInflater().inflate(R.layout.ads_layout, null);
        wpBanner = new BannerAdWrapper(bannerLayoutView, R.id.BannerAdWrapper2, R.id.banner2, R.id.adView2);
        
        mListView.addHeaderView(wpBanner.getView());
        // The list stays hidden until updateLayout or onQueryComplete has data to show.
        mListView.setVisibility(View.GONE);
        
        View toasterLayoutView = getLayoutInflater().inflate(R.layout.ads_toaster_layout, null);
        mToasterView = new ToasterAdWrapper(toasterLayoutView, R.id.ToasterAdWrapper, R.id.toaster);
        
        ln = (LinearLayout) findViewById(R.id.mainLL);
        // Index 0 places the toaster at the top of the main layout, above everything inflated from
        // XML.
        ln.addView(mToasterView.getView(),0);
        
        dayScrollView = (HorizontalScrollView) findViewById(R.id.daybanner_scroll_view);
        // show the arrows only when there are more days to scroll to on that side
        dayScrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A local visible rect with left 0 means the view's left edge is on screen. The
				// listener reads the arrows at touch time, after onCreate has assigned them below.
				// Returning false lets the scroll view still handle the touch itself.
				Rect localRect = new Rect();
				daybannerToday.getLocalVisibleRect(localRect);
				mLeftArrow.setVisibility(localRect.left == 0 ? View.INVISIBLE : View.VISIBLE);
				daybannerNext7.getLocalVisibleRect(localRect);
				mRightArrow.setVisibility(localRect.left == 0 ? View.INVISIBLE : View.VISIBLE);
				return false;
			}
		});

        mLeftArrow = (ImageView) findViewById(R.id.daybanner_left);
        // The strip starts scrolled to today, so there is nothing to its left at first.
        mLeftArrow.setVisibility(View.INVISIBLE);
        mRightArrow = (ImageView) findViewById(R.id.daybanner_right);
        
        mSortTime = (CheckableImageView) findViewById(R.id.sort_time);
        mSortTime.setOnClickListener(this);
        mSortTime.setVisibility(View.VISIBLE);
        mSortAz = (CheckableImageView) findViewById(R.id.sort_az);
        mSortAz.setOnClickListener(this);
        // A-Z starts checked, which matches the title ordering startQuery asks for.
        mSortAz.setChecked(true);
        
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Each date uses a fresh currentTimeMillis, with the US locale fixing the digits of the
        // yyyy-MM-dd string the query matches against.
        today = sdfDateTime.format(new Date(System.currentTimeMillis()));
        dayNext1 = sdfDateTime.format(new Date (System.currentTimeMillis() + oneDayMillis));
        dayNext2 = sdfDateTime.format(new Date (System.currentTimeMillis() + 2 * oneDayMillis));
        dayNext3 = sdfDateTime.format(new Date (System.currentTimeMillis() + 3 * oneDayMillis));
        dayNext4 = sdfDateTime.format(new Date (System.currentTimeMillis() + 4 * oneDayMillis));
        dayNext5 = sdfDateTime.format(new Date (System.currentTimeMillis() + 5 * oneDayMillis));
        dayNext6 = sdfDateTime.format(new Date (System.currentTimeMillis() + 6 * oneDayMillis));
        dayNext7 = sdfDateTime.format(new Date (System.currentTimeMillis() + 7 * oneDayMillis));  
        
        daybannerToday = (TextView) findViewById(R.id.daybanner_today);
        daybannerToday.setOnClickListener(this);
        daybannerToday.setText(today + " dzisiaj");
        daybannerNext1 = (TextView) findViewById(R.id.daybanner_next1);
        daybannerNext1.setText(dayNext1 + " jutro");
        daybannerNext1.setOnClickListener(this);
        daybannerNext2 = (TextView) findViewById(R.id.daybanner_next2);
        daybannerNext2.setText(dayNext2 + " pojutrze");
        daybannerNext2.setOnClickListener(this);
        daybannerNext3 = (TextView) findViewById(R.id.daybanner_next3);
        daybannerNext3.setText(dayNext3);
        daybannerNext3.setOnClickListener(this);
        daybannerNext4 = (TextView) findViewById(R.id.daybanner_next4);
        daybannerNext4.setText(dayNext4);
        daybannerNext4.setOnClickListener(this);
        daybannerNext5 = (TextView) findViewById(R.id.daybanner_next5);
        daybannerNext5.setText(dayNext5);
        daybannerNext5.setOnClickListener(this);
        daybannerNext6 = (TextView) findViewById(R.id.daybanner_next6);
        daybannerNext6.setText(dayNext6);
        daybannerNext6.setOnClickListener(this);
        daybannerNext7 = (TextView) findViewById(R.id.daybanner_next7);
        daybannerNext7.setText(dayNext7);
        daybannerNext7.setOnClickListener(this);
        
        // Today is preselected, but alreadySelected is still 0, so tapping today once content
        // arrives re-runs the same query.
        selectedDay = today;
        
        httpError = (TextView) findViewById(R.id.http_error);
        jsonError = (TextView) findViewById(R.id.json_error);
        jsonError.setVisibility(View.GONE);
        
        updating = (RelativeLayout) findViewById(R.id.updating);
        // A full turn about the image's centre every 2000 ms, at constant speed and repeated
        // forever; it animates the throbber while waiting for the service.
        mRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotate.setInterpolator(new LinearInterpolator());
        mRotate.setDuration(2000);
        mRotate.setRepeatMode(Animation.RESTART);
        mRotate.setRepeatCount(Animation.INFINITE);        
        throbber = (ImageView) findViewById(R.id.updating_view_progressbar);
        
        // The spinner shows from creation until updateLayout reports a result.
        updating.setVisibility(View.VISIBLE);
        throbber.startAnimation(mRotate);
        // startQuery replaces this handler with a new one on every call.
        mHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);
    }   
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        isInFront = true;
        // Until a successful update, each resume resets the screen to the waiting state and asks
        // the service again. Afterwards, it only re-queries the local schedule.
        if(!contentUpdated) {
	        updating.setVisibility(View.VISIBLE);
	        throbber.startAnimation(mRotate);
	        httpError.setVisibility(View.GONE);
	        jsonError.setVisibility(View.GONE);
	        mListView.setVisibility(View.GONE);
	        // Shows the toast deferred by onQueryComplete while the activity was in the
	        // background.
	        if(cursorEmptyMessage) {
	        	Toast.makeText(this, getString(R.string.toast_no_repertory_for_this_day), Toast.LENGTH_SHORT).show();
	        }
	        //startService
	        registerReceiver();
	        Intent intent = new Intent("FILMS_IN_CINEMA", null, mContext, UpdateService.class);
	        // Integer.parseInt throws NumberFormatException if the cinema id extra is missing or
	        // not numeric.
	        intent.putExtra("CINEMA_ID", Integer.parseInt(mCinemaId));
	        mContext.startService(intent);
        }
        else {
            Log.v(TAG,"onResume startQuery");
        	startQuery();
        }
        
        // Interstitial and toaster ads reload on each resume. Resetting adsLoaded lets the next
        // onQueryComplete load the list banner again.
        wpInter.loadAd(Integer.valueOf(getApplicationContext().getString(R.string.ad_smart_siteID)),
                getApplicationContext().getString(R.string.ad_smart_interstitial_pageID),
                Integer.valueOf(getApplicationContext().getString(R.string.ad_smart_interstitial_formatID)));
        
        // The toaster view is detached, reloaded and put back at index 0, so it stays the first
        // child of the main layout.
        ln.removeView(mToasterView.getView());
        mToasterView.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)),
                getString(R.string.ad_smart_toaster_pageID),
                16571);
        ln.addView(mToasterView.getView(),0);
        adsLoaded = false;
        
        // Sends LocationQueryService its cancel-shutdown command on every resume.
        Intent intent = new Intent(Intent.ACTION_RUN, null, this, LocationQueryService.class);
        intent.putExtra(LocationQueryService.EXTRA_COMMAND_STRING, LocationQueryService.COMMAND_CANCEL_SHUTDOWN);
        startService(intent);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        isInFront = false;
        // mReceiver is unregistered and cleared. The next registerReceiver therefore always builds
        // a new receiver rather than reusing this one.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

	/**
	 * Builds the receiver only if none exists, then registers it on the application context. new
	 * Handler() here binds to the calling thread's looper, the main thread in onResume, so
	 * onReceive and updateLayout run on the UI thread. onPause undoes the registration.
	 */
	private void registerReceiver() {
            if (mReceiver == null) {
                mReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Log.v(TAG, "onReceive startQuery");
                        updateLayout();
                    }
                };
            }
        IntentFilter filter = new IntentFilter();
        filter.addAction("pl.wp.cinemabrowser.films_in_cinema_updated");
        getApplicationContext().registerReceiver(mReceiver, filter, null, new Handler());
            Log.v(TAG, "receiver registered");
    }

    /**
     * Maps the status string the update service stored to one of four screen states. A missing key
     * defaults to STATUS_UPDATING_FIRST, so the spinner stays up until the service writes a
     * status.
     */
    private void updateLayout() {
        // TODO use Enum instead of String
        String status = updatePrefs.getString("pl.wp.cinemabrowser.films_in_cinema_updated",
                "pl.wp.cinemabrowser.STATUS_UPDATING_FIRST");
        Log.v(TAG, "status: " + status);
    	if (status.equals("pl.wp.cinemabrowser.STATUS_HTTP_ERROR_FIRST")) {
    		updating.setVisibility(View.GONE);
    		httpError.setVisibility(View.VISIBLE);
    		jsonError.setVisibility(View.GONE);
    		mListView.setVisibility(View.GONE);
    	}
    	else if (status.equals("pl.wp.cinemabrowser.STATUS_EMPTY_JSON")) {
    		updating.setVisibility(View.GONE);
    		httpError.setVisibility(View.GONE);
    		jsonError.setVisibility(View.VISIBLE);
    		mListView.setVisibility(View.GONE);
    	}
    	else if (status.equals("pl.wp.cinemabrowser.STATUS_UPDATING_FIRST")) {
    		updating.setVisibility(View.VISIBLE);
    		throbber.startAnimation(mRotate);
    		httpError.setVisibility(View.GONE);
    		jsonError.setVisibility(View.GONE);
    		mListView.setVisibility(View.GONE);
    	}
        else if (status.equals(("pl.wp.cinemabrowser.STATUS_UPDATED_FIRST"))
                || (status.equals("pl.wp.cinemabrowser.STATUS_UPDATED"))) {
        	// This is the only place contentUpdated becomes true. It enables the day and sort taps
        	// and the direct-query path of onResume.
        	contentUpdated = true;
        	updating.setVisibility(View.GONE);
            httpError.setVisibility(View.GONE);
            jsonError.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            startQuery();
        }
        else {
        	// Any unrecognised status also shows the list and queries whatever schedule is already
        	// stored, but leaves contentUpdated as it was.
        	updating.setVisibility(View.GONE);
    		httpError.setVisibility(View.GONE);
    		jsonError.setVisibility(View.GONE);
    		mListView.setVisibility(View.VISIBLE);
            startQuery();
    	}
    }

	/**
	 * Creates a fresh handler for each query and runs it off the UI thread. Rows whose date
	 * matches selectedDay through LIKE are kept, those with no joined film are dropped, and
	 * results come ordered by title. The result arrives in onQueryComplete.
	 */
	private void startQuery() {
        Log.v(TAG,"ScheduleURI: " + mScheduleUri.toString());
        mHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);
            mHandler.startQuery(TOKEN_SCHEDULE, mScheduleUri, ScheduleContract.Projections.FILMS_IN_CINEMA_SCHEDULE,
                    "date like ?  AND Film.ID IS NOT NULL", new String[] {selectedDay}, "film.title ASC");
        Log.v(TAG, "startQuery");
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // A null cursor is ignored, so the list keeps whatever it showed before.
        if (cursor == null) {
            return;
        }
        // Managed cursors are deactivated and closed by the activity along its lifecycle.
        startManagingCursor(cursor);

        // An empty result shows the toast only if the activity is in front. Otherwise it sets
        // cursorEmptyMessage for onResume, and any non-empty result clears that flag.
        if (cursor.getCount() == 0) {
            if (isInFront) {
                Toast.makeText(this, getString(R.string.toast_no_repertory_for_this_day), Toast.LENGTH_SHORT).show();
                cursorEmptyMessage = false;
            }
            else {
                cursorEmptyMessage = true;
            }
        }
        else {
            cursorEmptyMessage = false; //FIXME not very elegant way to handle cursorEmptyMessage
        }

        mCursor = cursor;

        // The adapter is created once, with the today flag taken from selectedDay at that moment.
        // Later day changes update the flag through isToday in onClick, and new cursors are
        // swapped in below.
        if (mFilmsInCinemaAdapter == null) {
        	if (selectedDay.equals(today))
        		mFilmsInCinemaAdapter = new FilmsInCinemaCursorAdapter(FilmsInCinemaActivity.this, cursor, true);
        	else
        		mFilmsInCinemaAdapter = new FilmsInCinemaCursorAdapter(FilmsInCinemaActivity.this, cursor, false);
        	mListView.setAdapter(mFilmsInCinemaAdapter);
            // The adapter also listens to list scrolling.
            mListView.setOnScrollListener(mFilmsInCinemaAdapter);
        }
        else {
            // changeCursor closes the old cursor, so the activity stops managing it first.
            stopManagingCursor(mFilmsInCinemaAdapter.getCursor());
            mFilmsInCinemaAdapter.changeCursor(cursor);
        }

        mListView.setVisibility(View.VISIBLE);

        // The list banner loads at most once per adsLoaded reset, which happens in onResume and
        // switchSelectedDay.
        if (!adsLoaded) {
            adsLoaded = true;

            wpBanner.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)),
                    getString(R.string.ad_smart_banner_pageID),
                    Integer.valueOf(getString(R.string.ad_smart_banner_formatID)));
        }
    }
    
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    	String filmId;
        Uri filmUri;
        Cursor cursor;
        // position 0 is the banner header, which opens nothing
        if (position == 0) {
            return;
        }
        if (mSortAz.isChecked()) {
            cursor = (Cursor) mFilmsInCinemaAdapter.getItem(position - 1);
        }
        else {
            cursor = (Cursor) mFilmsInCinemaAdapter.
                    getItem(mFilmsInCinemaAdapter.getSortTimeMap()[position - 1]);
        }
        // The returned cursor is positioned on the tapped row. Its "id" column builds the film
        // URI, which is both the intent data and the FILM_ID extra.
        filmId = cursor.getString(cursor.getColumnIndex("id"));
        filmUri = ScheduleContract.Film.buildUri(filmId);
        
        Intent intent = new Intent(Intent.ACTION_VIEW, filmUri);
        intent.putExtra("pl.wp.cinemabrowser.extra.FILM_ID", filmUri);
        startActivity(intent);

    }

    /**
     * False until the list banner has loaded since the last resume or day switch.
     */
    private boolean adsLoaded;

    @Override
	public void onClick(View v) {
    	if (contentUpdated) {
    		switch (v.getId()) {
    		case R.id.daybanner_today:
    			if (alreadySelected != R.id.daybanner_today) {
    				alreadySelected = R.id.daybanner_today;
	    			selectedDay = today;
	    			mFilmsInCinemaAdapter.isToday(true);
	    			startQuery();
	    			switchSelectedDay(v);
    			}
    			break;
    		case R.id.daybanner_next1:
    			if (alreadySelected != R.id.daybanner_next1) {
    				alreadySelected = R.id.daybanner_next1;
	    			selectedDay = dayNext1;
	    			mFilmsInCinemaAdapter.isToday(false);
	    			startQuery();
	    			switchSelectedDay(v);
    			}
    			break;
    		case R.id.daybanner_next2:
    			if (alreadySelected != R.id.daybanner_next2) {
    				alreadySelected = R.id.daybanner_next2;
	    			selectedDay = dayNext2;
	    			mFilmsInCinemaAdapter.isToday(false);
	    			startQuery();
	    			switchSelectedDay(v);
    			}
    			break;
    		case R.id.daybanner_next3:
    			if (alreadySelected != R.id.daybanner_next3) {
    				alreadySelected = R.id.daybanner_next3;
	    			selectedDay = dayNext3;
	    			mFilmsInCinemaAdapter.isToday(false);
	    			startQuery();
	    			switchSelectedDay(v);
    			}
    			break;
    		case R.id.daybanner_next4:
    			if (alreadySelected != R.id.daybanner_next4) {
    				alreadySelected = R.id.daybanner_next4;
	    			selectedDay = dayNext4;
	    			mFilmsInCinemaAdapter.isToday(false);
	    			startQuery();
	    			switchSelectedDay(v);
    			}
    			break;
    		case R.id.daybanner_next5:
    			if (alreadySelected != R.id.daybanner_next5) {
    				alreadySelected = R.id.daybanner_next5;
	    			selectedDay = dayNext5;
	    			mFilmsInCinemaAdapter.isToday(false);
	    			startQuery();
	    			switchSelectedDay(v);
    			}
    			break;
    		case R.id.daybanner_next6:
    			if (alreadySelected != R.id.daybanner_next6) {
    				alreadySelected = R.id.daybanner_next6;
	    			selectedDay = dayNext6;
	    			mFilmsInCinemaAdapter.isToday(false);
	    			startQuery();
	    			switchSelectedDay(v);
    			}
    			break;
    		case R.id.daybanner_next7:
    			if (alreadySelected != R.id.daybanner_next7) {
    				alreadySelected = R.id.daybanner_next7;
	    			selectedDay = dayNext7;
	    			mFilmsInCinemaAdapter.isToday(false);
	    			startQuery();
	    			switchSelectedDay(v);
    			}
    			break;
    		// Sorting re-orders the current adapter data without a new query. notifyDataSetChanged
    		// redraws the rows, and setSelectionFromTop(0, 0) scrolls back to the banner.
    		case R.id.sort_time:
    			if(!mSortTime.isChecked()) {
    				mSortTime.setChecked(true);
    				mSortAz.setChecked(false);
    				mFilmsInCinemaAdapter.setSortType(FilmsInCinemaCursorAdapter.SORT_TIME);
    				mFilmsInCinemaAdapter.notifyDataSetChanged();
    				mListView.setSelectionFromTop(0, 0);
    			}
    			break;
    		// Checking A-Z unchecks time, so exactly one toggle stays checked after any accepted
    		// tap.
    		case R.id.sort_az:
    			if(!mSortAz.isChecked()) {
    				mSortAz.setChecked(true);
    				mSortTime.setChecked(false);
    				mFilmsInCinemaAdapter.setSortType(FilmsInCinemaCursorAdapter.SORT_AZ);
    				mFilmsInCinemaAdapter.notifyDataSetChanged();
    				mListView.setSelectionFromTop(0, 0);
    			}
    			break;
            default:
                break;
    		}
    	}
	}

	/**
	 * onCreate calls this only with true. The false branch hides the icon but keeps its space in
	 * the layout.
	 */
	private void setOrangeWednesdaysVisibility (boolean visibility) {
    	if (visibility) {
    		ImageView orangeWednesday = (ImageView) findViewById(R.id.cinema_info_orange);
	    	orangeWednesday.setVisibility(View.VISIBLE);
	    	orangeWednesday.setOnClickListener(new View.OnClickListener() { @Override
		    	public void onClick(View v) { 
		    		Intent intent = new Intent(getApplicationContext(), OrangeWednesdayActivity.class);
		    		startActivity(intent);
		    	} 
		    });
    	}
    	else findViewById(R.id.cinema_info_orange).setVisibility(View.INVISIBLE);
    }
	
	/**
	 * Runs after a day's query has started. It reloads the interstitial and toaster the same way
	 * onResume does, and resets adsLoaded so that the coming query result reloads the list banner.
	 */
	void switchSelectedDay(View v) {
        wpInter.loadAd(Integer.valueOf(getApplicationContext().getString(R.string.ad_smart_siteID)),
                getApplicationContext().getString(R.string.ad_smart_interstitial_pageID),
                Integer.valueOf(getApplicationContext().getString(R.string.ad_smart_interstitial_formatID)));
        ln.removeView(mToasterView.getView());
        mToasterView.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)),
                getString(R.string.ad_smart_toaster_pageID),
                16571);
        ln.addView(mToasterView.getView(),0);
        adsLoaded = false;

        // Only the tapped day is bold, so the previously selected day goes back to regular.
        daybannerToday.setTypeface(null, v.getId() == R.id.daybanner_today ? Typeface.BOLD : Typeface.NORMAL);
		daybannerNext1.setTypeface(null, v.getId() == R.id.daybanner_next1 ? Typeface.BOLD : Typeface.NORMAL);
		daybannerNext2.setTypeface(null, v.getId() == R.id.daybanner_next2 ? Typeface.BOLD : Typeface.NORMAL);
		daybannerNext3.setTypeface(null, v.getId() == R.id.daybanner_next3 ? Typeface.BOLD : Typeface.NORMAL);
		daybannerNext4.setTypeface(null, v.getId() == R.id.daybanner_next4 ? Typeface.BOLD : Typeface.NORMAL);
		daybannerNext5.setTypeface(null, v.getId() == R.id.daybanner_next5 ? Typeface.BOLD : Typeface.NORMAL);
		daybannerNext6.setTypeface(null, v.getId() == R.id.daybanner_next6 ? Typeface.BOLD : Typeface.NORMAL);
		daybannerNext7.setTypeface(null, v.getId() == R.id.daybanner_next7 ? Typeface.BOLD : Typeface.NORMAL);
	}

}
