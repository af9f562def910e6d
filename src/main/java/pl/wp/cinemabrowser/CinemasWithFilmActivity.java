/*
 * Shows which cinemas in the chosen city screen one film on a chosen day among today and the next
 * seven, reading the film id and title from the launching intent. Until the schedule is known to
 * be current, the screen shows a spinner, starts UpdateService and waits for its broadcast;
 * updateLayout then reads the status the service left in shared preferences and picks the spinner,
 * an error view or the list. Later queries run through NotifyingAsyncQueryHandler and land in
 * onQueryComplete, which binds the cursor to the list adapter. Day and sort clicks only take
 * effect once contentUpdated is true. Each day change also reloads the ads.
 */
package pl.wp.cinemabrowser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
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
import pl.wp.cinemabrowser.update.UpdateService;
import pl.wp.cinemabrowser.util.NotifyingAsyncQueryHandler;

public class CinemasWithFilmActivity extends Activity implements View.OnClickListener,
    AdapterView.OnItemClickListener, NotifyingAsyncQueryHandler.AsyncQueryListener {

  private static final String TAG = "CinemasWithFilmActivity";
  protected static final String EXTRA_FILM_ID = "pl.wp.cinemabrowser.extra.FILM_ID_CWFA";
  public static final String EXTRA_FILM_TITLE = "pl.wp.cinemabrowser.extra.FILM_TITLE_CWFA";
  protected static final int TOKEN_SCHEDULE = 0;
  /**
   * Dates as yyyy-MM-dd strings, set once in onCreate; each is passed as the first argument of the
   * "date like ?" selection when its day label is picked.
   */
  String today;
  private TextView daybannerNext1;
  private TextView daybannerToday;
  String dayNext1;
  private TextView daybannerNext2;
  String dayNext2;
  private TextView daybannerNext3;
  String dayNext3;
  private TextView daybannerNext4;
  String dayNext4;
  private TextView daybannerNext5;
  String dayNext5;
  private TextView daybannerNext6;
  String dayNext6;
  private TextView daybannerNext7;
  String dayNext7;
  protected RotateAnimation mRotate;
  /**
   * 1000 * 60 * 60 * 24 = 86,400,000 ms; the field is long, so the 7-day offset of 604,800,000 is
   * computed in long arithmetic.
   */
  final long oneDayMillis = 1000 * 60 * 60 * 24;
  public CheckableImageView mSortDistance;
  public CheckableImageView mSortTime;
  public CheckableImageView mSortAz;
  private LinearLayout ln;
  private ToasterAdWrapper mToasterView;
  private InterstitialAdWrapper wpInter;
  private BannerAdWrapper wpBanner;

  private TextView filmTitle;
  private String mFilmId;
  private ListView mListView;
  /**
   * View id of the day label whose schedule is shown, or 0 when none was picked since creation or
   * the last reset in onResume; onClick compares against it to skip reloading the same day.
   */
  private int alreadySelected;
  private CinemasWithFilmCursorAdapter mCinemasWithFilmAdapter;
  private Uri mScheduleUri;
  private Context mContext;
  private BroadcastReceiver mReceiver;
  ImageView throbber;
  private RelativeLayout updating;
  public static final String CINEMAS_WITH_FILM_UPDATED =
      "pl.wp.cinemabrowser.CINEMAS_WITH_FILM_UPDATED";
  /**
   * Set only by updateLayout on an UPDATED status; while false, onResume restarts the update and
   * onClick ignores every click.
   */
  private boolean contentUpdated = false;
  SharedPreferences defaultPrefs;
  SharedPreferences updatePrefs;
  /**
   * Used as the LIKE pattern for cityName; "%" matches any city, which is what the "all cities"
   * setting maps to.
   */
  private String defaultCity = "%";
  /**
   * True between onResume and onPause; onQueryComplete uses it to decide whether an empty-result
   * toast can be shown now.
   */
  private boolean isInFront;
  private TextView httpError;
  private TextView jsonError;

  /**
   * Keeps the banner ad to one load per query result after onResume or a day switch, both of which
   * reset it to false.
   */
  private boolean adsLoaded = false;
  private ImageView mLeftArrow;

  private ImageView mRightArrow;
  /**
   * Set when a query returns no rows while the activity is in the background, so onResume can show
   * the toast that was withheld.
   */
  private boolean cursorEmptyMessage;

  /**
   * Replaced by startQuery on each call; the day clicks in onClick reuse whichever instance was
   * created last.
   */
  private NotifyingAsyncQueryHandler mHandler;



  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = getApplicationContext();

    setContentView(R.layout.activity_cinemas_with_film);

    final Intent myIntent = getIntent();
    // Integer.parseInt in onResume throws NumberFormatException if this extra is missing or not a
    // decimal integer, so the caller must pass a numeric string.
    mFilmId = myIntent.getStringExtra(EXTRA_FILM_ID);
    Log.v(TAG, "mFilmId=" + mFilmId);
    mScheduleUri = ScheduleContract.Schedule.buildUriFilmId(mFilmId);
    Log.v(TAG, "mScheduleUri=" + mScheduleUri);

    final String sFilmTitle = myIntent.getStringExtra(EXTRA_FILM_TITLE);
    filmTitle = (TextView) findViewById(R.id.film_title);
    filmTitle.setText(sFilmTitle);

    mListView = (ListView) findViewById(R.id.cinema_list);
    mListView.setOnItemClickListener(this);

    LayoutInflater mInflater = getLayoutInflater();
    View adsLayout = mInflater.inflate(R.layout.ads_layout, null);
    wpBanner =
        new BannerAdWrapper(adsLayout , R.id.BannerAdWrapper2 , R.id.banner2 , R.id.adView2);
    // The banner becomes list position 0, which is why onItemClick ignores position 0 and
    // subtracts one before asking the adapter.
    mListView.addHeaderView(wpBanner.getView());


    wpInter = new InterstitialAdWrapper(this);

    View toasterLayout = mInflater.inflate(R.layout.ads_toaster_layout, null);
    mToasterView = new ToasterAdWrapper(toasterLayout, R.id.ToasterAdWrapper, R.id.toaster);
    ln = (LinearLayout) findViewById(R.id.main_layout);
    // Index 0 puts the toaster ad above every other child of the main layout; onResume and
    // switchSelectedDay remove and re-add it at the same index.
    ln.addView(mToasterView.getView(), 0);

    // The list stays hidden until updateLayout or onQueryComplete makes it visible.
    mListView.setVisibility(View.GONE);

    // Set up the buttons
    mSortDistance = (CheckableImageView) this.findViewById(R.id.sort_distance);
    mSortDistance.setOnClickListener(this);
    // Distance sorting is hidden and time sorting starts checked, matching the SORT_TIME type that
    // onQueryComplete applies while mSortTime is checked.
    mSortDistance.setVisibility(View.GONE);

    mSortTime = (CheckableImageView) this.findViewById(R.id.sort_time);
    mSortTime.setOnClickListener(this);
    mSortTime.setVisibility(View.VISIBLE);
    mSortTime.setChecked(true);

    mSortAz = (CheckableImageView) this.findViewById(R.id.sort_az);
    mSortAz.setOnClickListener(this);

    final LinearLayout banner = (LinearLayout) this.findViewById(R.id.topbanner);
    banner.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);
        intent.putExtra("noSplash", true);
        // With CLEAR_TOP, an existing MainTabActivity in the task is brought forward and the
        // activities above it, this one included, are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
    });

    // Set up banner navigation arrows
    mLeftArrow = (ImageView) findViewById(R.id.daybanner_left);
    mLeftArrow.setVisibility(View.INVISIBLE);

    mRightArrow = (ImageView) findViewById(R.id.daybanner_right);

    HorizontalScrollView dayScrollView =
        (HorizontalScrollView) findViewById(R.id.daybanner_scroll_view);
    // daybannerToday and daybannerNext7 are assigned further down in onCreate, which is fine
    // because this listener only runs on a later touch.
    dayScrollView.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        Rect localRect = new Rect();
        daybannerToday.getLocalVisibleRect(localRect);
        // getLocalVisibleRect reports the visible part of the view in its own coordinates, so left
        // == 0 means the first day's left edge is on screen and there is nothing more to scroll to
        // on the left.
        mLeftArrow.setVisibility(localRect.left == 0 ? View.INVISIBLE : View.VISIBLE);

        daybannerNext7.getLocalVisibleRect(localRect);
        // Same check on the last day label: once its left edge is on screen the right arrow hides.
        mRightArrow.setVisibility(localRect.left == 0 ? View.INVISIBLE : View.VISIBLE);

        // Returning false leaves the event to the scroll view, so scrolling still works; the
        // arrows are updated before the scroll applies.
        return false;
      }
    });

    // Set up banner days
    SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    // Each day adds whole 24-hour multiples to the current time and formats it in the device time
    // zone; the format yields strings such as 2000-01-31.
    today = sdfDateTime.format(new Date(System.currentTimeMillis()));
    dayNext1 = sdfDateTime.format(new Date(System.currentTimeMillis() + oneDayMillis));
    dayNext2 = sdfDateTime.format(new Date(System.currentTimeMillis() + (oneDayMillis * 2)));
    dayNext3 = sdfDateTime.format(new Date(System.currentTimeMillis() + (oneDayMillis * 3)));
    dayNext4 = sdfDateTime.format(new Date(System.currentTimeMillis() + (oneDayMillis * 4)));
    dayNext5 = sdfDateTime.format(new Date(System.currentTimeMillis() + (oneDayMillis * 5)));
    dayNext6 = sdfDateTime.format(new Date(System.currentTimeMillis() + (oneDayMillis * 6)));
    dayNext7 = sdfDateTime.format(new Date(System.currentTimeMillis() + (oneDayMillis * 7)));
    daybannerToday = (TextView) findViewById(R.id.daybanner_today);
    daybannerToday.setOnClickListener(this);

    // Only today, tomorrow and the day after get a Polish suffix; later days show the bare date.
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

    defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    updatePrefs = this.getSharedPreferences("pl.wp.cinemabrowser.cinemabrowser_update", MODE_PRIVATE);

    // With geolocation on, the city comes from the geolocation key, otherwise from the
    // default-location key; both fall back to the "all cities" label, which is then turned into
    // the wildcard.
    Boolean isGpsOn =
        defaultPrefs.getBoolean(getString(R.string.key_geolocation_state), false);

    if (isGpsOn) {
      defaultCity = defaultPrefs
          .getString(getString(R.string.key_geolocation), getText(R.string.settings_all_cities)
              .toString());
      if (defaultCity.equals(getText(R.string.settings_all_cities).toString())) {
        defaultCity = "%";
      }
    } else {
      defaultCity = defaultPrefs.getString(getText(R.string.key_default_location)
          .toString(),
          getText(R.string.settings_all_cities).toString());
      if (defaultCity.equals(getText(R.string.settings_all_cities).toString())) {
        defaultCity = "%";
      }
    }

    httpError = (TextView) findViewById(R.id.http_error);
    jsonError = (TextView) findViewById(R.id.json_error);
    jsonError.setVisibility(View.GONE);
    updating = (RelativeLayout) findViewById(R.id.updating);
    // One full turn around the view's centre every 2000 ms, linear and repeating forever, used as
    // the loading spinner.
    mRotate =
        new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
            0.5f);
    mRotate.setInterpolator(new LinearInterpolator());
    mRotate.setDuration(2000);
    mRotate.setRepeatMode(Animation.RESTART);
    mRotate.setRepeatCount(Animation.INFINITE);
    throbber = (ImageView) findViewById(R.id.updating_view_progressbar);
    updating.setVisibility(View.VISIBLE);
    throbber.startAnimation(mRotate);

    // Query results are delivered to this activity through onQueryComplete.
    mHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    isInFront = true;
    // Until content is marked updated, each resume asks UpdateService to fetch the film's schedule
    // again and shows the spinner until the broadcast arrives.
    if (!contentUpdated) {
      // Show updating
      updating.setVisibility(View.VISIBLE);
      throbber.startAnimation(mRotate);
      httpError.setVisibility(View.GONE);
      mListView.setVisibility(View.GONE);
      jsonError.setVisibility(View.GONE);

      // Shows the empty-result toast that onQueryComplete deferred while the activity was in the
      // background; this happens only on this branch.
      if (cursorEmptyMessage) {
        Toast.makeText(this, "Brak danych dla tego filmu",
            Toast.LENGTH_SHORT).show();
      }

      // The update itself runs in UpdateService; the receiver reacts to its status broadcast
      registerReceiver();

      Intent intent = new Intent("CINEMAS_WITH_FILM", null, mContext,
          UpdateService.class);
      // The service receives the id as an int under "FILM_ID", together with the action
      // "CINEMAS_WITH_FILM".
      intent.putExtra("FILM_ID", Integer.parseInt(mFilmId));
      mContext.startService(intent);

    } else if (alreadySelected == 0 || alreadySelected == R.id.daybanner_today) {
      startQuery();
    } else {
      // Shows the day chosen before leaving again; onClick skips the day already selected.
      View day = findViewById(alreadySelected);
      // Clearing the selection first makes onClick treat the remembered day as new, so it runs the
      // query and re-bolds that label.
      alreadySelected = 0;
      onClick(day);
    }



    // Interstitial and toaster ads reload on every resume; 16571 is passed to the toaster as is.
    wpInter.loadAd(Integer.valueOf(this.getApplicationContext().getString(
        R.string.ad_smart_siteID)), this.getApplicationContext().getString(
        R.string.ad_smart_interstitial_pageID), Integer.valueOf(this.getApplicationContext()
        .getString(R.string.ad_smart_interstitial_formatID)));

    ln.removeView(mToasterView.getView());
    mToasterView.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)),
        getString(R.string.ad_smart_toaster_pageID), 16571);
    ln.addView(mToasterView.getView(), 0);
    // Lets the next query result load the banner once more.
    adsLoaded = false;

  }

  @Override
  protected void onPause() {
    super.onPause();
    isInFront = false;
    // The receiver was registered on the application context, so it is unregistered there too;
    // nulling it lets registerReceiver build a fresh one.
    if (mReceiver != null) {
      mContext.unregisterReceiver(mReceiver);
      mReceiver = null;
    }
  }

  /**
   * Reuses the existing receiver if one is still set; each broadcast makes updateLayout re-read
   * the stored status rather than reading anything from the intent.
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
    filter.addAction("pl.wp.cinemabrowser.cinemas_with_film_updated");
    // A Handler created here on the main thread makes onReceive run on that thread, so
    // updateLayout may touch views directly.
    this.getApplicationContext().registerReceiver(mReceiver, filter, null, new Handler());
    Log.v(TAG, "receiver registered");
  }

  private void updateLayout() {
    // The status is taken from the update preferences, not the broadcast; with no stored value it
    // counts as still updating the first time.
    String status =
        updatePrefs.getString("pl.wp.cinemabrowser.cinemas_with_film_updated",
            "pl.wp.cinemabrowser.STATUS_UPDATING_FIRST");
    Log.v(TAG, "updateLayout status: " + status);
    // Each branch shows exactly one of the spinner, the HTTP error, the JSON error or the list and
    // hides the rest.
    if (status.equals("pl.wp.cinemabrowser.STATUS_HTTP_ERROR_FIRST")) {
      Log.v(TAG, "updateLayoutpl.wp.cinemabrowser.STATUS_HTTP_ERROR_FIRST");
      updating.setVisibility(View.GONE);
      httpError.setVisibility(View.VISIBLE);
      jsonError.setVisibility(View.GONE);
      Log.v(TAG, "updateLayout + httpError.Visibility" + httpError.getVisibility());
      mListView.setVisibility(View.GONE);
    } else if (status.equals("pl.wp.cinemabrowser.STATUS_EMPTY_JSON")) {
      updating.setVisibility(View.GONE);
      httpError.setVisibility(View.GONE);
      jsonError.setVisibility(View.VISIBLE);
      mListView.setVisibility(View.GONE);
    } else if (status.equals("pl.wp.cinemabrowser.STATUS_UPDATING_FIRST")) {
      updating.setVisibility(View.VISIBLE);
      throbber.startAnimation(mRotate);
      httpError.setVisibility(View.GONE);
      jsonError.setVisibility(View.GONE);
      mListView.setVisibility(View.GONE);
    } else if (status.equals("pl.wp.cinemabrowser.STATUS_UPDATED_FIRST")
        || status.equals("pl.wp.cinemabrowser.STATUS_UPDATED")) {
      // The only place contentUpdated becomes true, which unlocks day and sort clicks and stops
      // onResume from restarting the update.
      contentUpdated = true;
      updating.setVisibility(View.GONE);
      httpError.setVisibility(View.GONE);
      jsonError.setVisibility(View.GONE);
      mListView.setVisibility(View.VISIBLE);
      startQuery();
    } else {
      updating.setVisibility(View.GONE);
      httpError.setVisibility(View.GONE);
      jsonError.setVisibility(View.GONE);
      mListView.setVisibility(View.VISIBLE);
      startQuery();
    }
  }


  /**
   * Always queries today's date, whichever day label is bold; rows are ordered by cinema name, and
   * the result arrives in onQueryComplete under TOKEN_SCHEDULE.
   */
  private void startQuery() {
    Log.v(TAG, "ScheduleURI: " + mScheduleUri.toString());

    mHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);
    mHandler.startQuery(TOKEN_SCHEDULE, mScheduleUri,
        ScheduleContract.Projections.CINEMAS_WITH_FILM_SCHEDULE_CITY, "date like ? AND cityName like ? ",
        new String[] {today, defaultCity}, "cinema.name ASC");

    Log.v(TAG, "startQuery");

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    // The banner header opens nothing.
    if (position == 0) {
      return;
    }
    Cursor cursor;
    // Under A-Z the list order matches the cursor, so position 3 reads row 2; under time sorting
    // the adapter's map turns list index position - 1 into the cursor row to read.
    if (mSortAz.isChecked()) {
      cursor = (Cursor) mCinemasWithFilmAdapter.getItem(position - 1);
    } else {
      cursor = (Cursor) mCinemasWithFilmAdapter.getItem(mCinemasWithFilmAdapter.getSortTimeMap()[position - 1]);
    }
    // The cursor from getItem is already moved to the chosen row, so its "id" column names the
    // clicked cinema.
    String cinemaId = cursor.getString(cursor.getColumnIndex("id"));
    Uri cinemaUri = ScheduleContract.Cinema.buildUri(cinemaId);

    Intent intent = new Intent(Intent.ACTION_VIEW, cinemaUri);
    intent.putExtra("pl.wp.cinemabrowser.extra.CINEMA_ID", cinemaUri);
    startActivity(intent);

  }

  @SuppressWarnings("deprecation")
  @Override
  public void onQueryComplete(int token, Object cookie, Cursor cursor) {

    // A null cursor changes nothing: the old list and the empty-message flag stay as they were.
    if (cursor == null) {
      return;
    }
    // The activity closes the managed cursor when it is destroyed.
    startManagingCursor(cursor);

    // With no rows, the toast appears now if the activity is in front; otherwise the flag keeps it
    // for onResume.
    if (cursor.getCount() == 0) {
      if (isInFront) {
        Toast.makeText(this, "Brak danych dla tego filmu",
            Toast.LENGTH_SHORT).show();
        cursorEmptyMessage = false;
      } else {
        cursorEmptyMessage = true;
      }
    } else {
      cursorEmptyMessage = false;
    }

    if (mCinemasWithFilmAdapter == null) {
      // The adapter is created on the first result only; later results swap the cursor and the old
      // one, no longer managed, is closed by changeCursor.
      mCinemasWithFilmAdapter = new CinemasWithFilmCursorAdapter(this, cursor, true);
      mListView.setAdapter(mCinemasWithFilmAdapter);
    } else {
      stopManagingCursor(mCinemasWithFilmAdapter.getCursor());
      mCinemasWithFilmAdapter.changeCursor(cursor);
    }
    // Time sorting is applied again to every new cursor while it is the checked option; under A-Z
    // the adapter keeps its current sort type.
    if (mSortTime.isChecked()) {
      mCinemasWithFilmAdapter.setSortType(CinemasWithFilmCursorAdapter.SORT_TIME);
    }

    mListView.setVisibility(View.VISIBLE);

    // The banner loads only for the first result after adsLoaded was reset, not for every query.
    if (!adsLoaded) {
      adsLoaded = true;

      wpBanner.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)),
          getString(R.string.ad_smart_banner_pageID),
          Integer.valueOf(getString(R.string.ad_smart_banner_formatID)));
    }

  }


  @Override
  public void onClick(View v) {
    // Before the schedule is marked current, every click here is ignored.
    if (contentUpdated) {
      switch (v.getId()) {
      case R.id.daybanner_today:
        // A second click on the shown day does nothing; the check keeps repeated taps from
        // re-running the query and reloading ads.
        if (alreadySelected != R.id.daybanner_today) {
          alreadySelected = R.id.daybanner_today;
          // The adapter is told whether the shown date is today; every other day passes false.
          mCinemasWithFilmAdapter.isToday(true);
          mHandler.startQuery(TOKEN_SCHEDULE, mScheduleUri,
              ScheduleContract.Projections.CINEMAS_WITH_FILM_SCHEDULE_CITY, "date like ? AND cityName like ? ",
              new String[] {today, defaultCity}, "cinema.name ASC");
          switchSelectedDay(v);
        }
        break;
      case R.id.daybanner_next1:
        if (alreadySelected != R.id.daybanner_next1) {
          alreadySelected = R.id.daybanner_next1;
          mCinemasWithFilmAdapter.isToday(false);
          mHandler.startQuery(TOKEN_SCHEDULE, mScheduleUri,
              ScheduleContract.Projections.CINEMAS_WITH_FILM_SCHEDULE_CITY, "date like ? AND cityName like ? ",
              new String[] {dayNext1, defaultCity}, "cinema.name ASC");
          switchSelectedDay(v);
        }
        break;
      case R.id.daybanner_next2:
        if (alreadySelected != R.id.daybanner_next2) {
          alreadySelected = R.id.daybanner_next2;
          mCinemasWithFilmAdapter.isToday(false);
          mHandler.startQuery(TOKEN_SCHEDULE, mScheduleUri,
              ScheduleContract.Projections.CINEMAS_WITH_FILM_SCHEDULE_CITY, "date like ? AND cityName like ? ",
              new String[] {dayNext2, defaultCity}, "cinema.name ASC");
          switchSelectedDay(v);
        }
        break;
      case R.id.daybanner_next3:
        if (alreadySelected != R.id.daybanner_next3) {
          alreadySelected = R.id.daybanner_next3;
          mCinemasWithFilmAdapter.isToday(false);
          mHandler.startQuery(TOKEN_SCHEDULE, mScheduleUri,
              ScheduleContract.Projections.CINEMAS_WITH_FILM_SCHEDULE_CITY, "date like ? AND cityName like ? ",
              new String[] {dayNext3, defaultCity}, "cinema.name ASC");
          switchSelectedDay(v);
        }
        break;
      case R.id.daybanner_next4:
        if (alreadySelected != R.id.daybanner_next4) {
          alreadySelected = R.id.daybanner_next4;
          mCinemasWithFilmAdapter.isToday(false);
          mHandler.startQuery(TOKEN_SCHEDULE, mScheduleUri,
              ScheduleContract.Projections.CINEMAS_WITH_FILM_SCHEDULE_CITY, "date like ? AND cityName like ? ",
              new String[] {dayNext4, defaultCity}, "cinema.name ASC");
          switchSelectedDay(v);
        }
        break;
      case R.id.daybanner_next5:
        if (alreadySelected != R.id.daybanner_next5) {
          alreadySelected = R.id.daybanner_next5;
          mCinemasWithFilmAdapter.isToday(false);
          mHandler.startQuery(TOKEN_SCHEDULE, mScheduleUri,
              ScheduleContract.Projections.CINEMAS_WITH_FILM_SCHEDULE_CITY, "date like ? AND cityName like ? ",
              new String[] {dayNext5, defaultCity}, "cinema.name ASC");
          switchSelectedDay(v);
        }
        break;
      case R.id.daybanner_next6:
        if (alreadySelected != R.id.daybanner_next6) {
          alreadySelected = R.id.daybanner_next6;
          mCinemasWithFilmAdapter.isToday(false);
          mHandler.startQuery(TOKEN_SCHEDULE, mScheduleUri,
              ScheduleContract.Projections.CINEMAS_WITH_FILM_SCHEDULE_CITY, "date like ? AND cityName like ? ",
              new String[] {dayNext6, defaultCity}, "cinema.name ASC");
          switchSelectedDay(v);
        }
        break;
      case R.id.daybanner_next7:
        if (alreadySelected != R.id.daybanner_next7) {
          alreadySelected = R.id.daybanner_next7;
          mCinemasWithFilmAdapter.isToday(false);
          mHandler.startQuery(TOKEN_SCHEDULE, mScheduleUri,
              ScheduleContract.Projections.CINEMAS_WITH_FILM_SCHEDULE_CITY, "date like ? AND cityName like ? ",
              new String[] {dayNext7, defaultCity}, "cinema.name ASC");
          switchSelectedDay(v);
        }
        break;
      // Only updates the checked states; no sort type is set on the adapter for distance.
      case R.id.sort_distance:
        mSortDistance.setChecked(true);
        mSortAz.setChecked(false);
        mSortTime.setChecked(false);
        break;
      case R.id.sort_time:
        mSortTime.setChecked(true);
        mSortDistance.setChecked(false);
        mSortAz.setChecked(false);
        mCinemasWithFilmAdapter.setSortType(CinemasWithFilmCursorAdapter.SORT_TIME);
        mCinemasWithFilmAdapter.notifyDataSetChanged();
        // Jumps back to the banner header at the top after the order changes.
        mListView.setSelectionFromTop(0, 0);
        break;
      case R.id.sort_az:
        mSortAz.setChecked(true);
        mSortDistance.setChecked(false);
        mSortTime.setChecked(false);
        mCinemasWithFilmAdapter.setSortType(CinemasWithFilmCursorAdapter.SORT_AZ);
        mCinemasWithFilmAdapter.notifyDataSetChanged();
        mListView.setSelectionFromTop(0, 0);
        break;
      default:
        break;
      }
    }
  }

  /**
   * Reloads the interstitial and toaster ads, then bolds the label whose id matches v and sets all
   * the others to normal, so exactly one day appears selected.
   */
  void switchSelectedDay(View v) {
    wpInter.loadAd(Integer.valueOf(this.getApplicationContext().getString(
        R.string.ad_smart_siteID)), this.getApplicationContext().getString(
        R.string.ad_smart_interstitial_pageID), Integer.valueOf(this.getApplicationContext()
        .getString(R.string.ad_smart_interstitial_formatID)));

    ln.removeView(mToasterView.getView());
    mToasterView.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)),
        getString(R.string.ad_smart_toaster_pageID), 16571);
    ln.addView(mToasterView.getView(), 0);
    // Lets the result of the query just started load the banner again.
    adsLoaded = false;
    daybannerToday.setTypeface(null, v.getId() == R.id.daybanner_today ? Typeface.BOLD
        : Typeface.NORMAL);
    daybannerNext1.setTypeface(null,
        v.getId() == R.id.daybanner_next1 ? Typeface.BOLD : Typeface.NORMAL);
    daybannerNext2.setTypeface(null,
        v.getId() == R.id.daybanner_next2 ? Typeface.BOLD : Typeface.NORMAL);
    daybannerNext3.setTypeface(null,
        v.getId() == R.id.daybanner_next3 ? Typeface.BOLD : Typeface.NORMAL);
    daybannerNext4.setTypeface(null,
        v.getId() == R.id.daybanner_next4 ? Typeface.BOLD : Typeface.NORMAL);
    daybannerNext5.setTypeface(null,
        v.getId() == R.id.daybanner_next5 ? Typeface.BOLD : Typeface.NORMAL);
    daybannerNext6.setTypeface(null,
        v.getId() == R.id.daybanner_next6 ? Typeface.BOLD : Typeface.NORMAL);
    daybannerNext7.setTypeface(null,
        v.getId() == R.id.daybanner_next7 ? Typeface.BOLD : Typeface.NORMAL);
  }
}
