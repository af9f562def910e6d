/*
 * Shows the details of one film, chosen by the content URI in the launching intent, with banner,
 * toaster and interstitial ads around it. onCreate wires up the views and starts two background
 * queries, one for the film row and one for its genres, and reads the gallery rows directly.
 * onQueryComplete sends each result to its handler by token; those handlers fill in the texts and
 * reveal the sections that have content. An empty AsyncTask then runs a follow-up step on the main
 * thread that decides whether the "more" buttons are needed. The gallery cursor opened in onCreate
 * stays open for the thumbnail adapter until onDestroy closes it.
 */
package pl.wp.cinemabrowser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pl.wp.ads.BannerAdWrapper;
import pl.wp.ads.InterstitialAdWrapper;
import pl.wp.ads.ToasterAdWrapper;
import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.cinemabrowser.gui.CheckableImageView;
import pl.wp.cinemabrowser.http.downloaders.BitmapDownload;
import pl.wp.cinemabrowser.http.downloaders.ListDownloader;
import pl.wp.cinemabrowser.http.downloaders.TaskObserver;
import pl.wp.cinemabrowser.location.LocationQueryService;
import pl.wp.cinemabrowser.util.NotifyingAsyncQueryHandler;

/**
 * Receives query results, view clicks and bitmap-task results itself, so one instance serves as
 * listener for all three.
 */
public class FilmInfoActivity extends Activity implements NotifyingAsyncQueryHandler.AsyncQueryListener, View.OnClickListener, TaskObserver<Bitmap> {

	private static final String TAG = "FilmInfoActivity";
	/**
	 * Tokens tell onQueryComplete which of the two queries started in onCreate a result belongs
	 * to.
	 */
	private static final int TOKEN_FILM_QUERY = 0;
	private static final int TOKEN_FILM_GENRE_QUERY = 1;

	public static final String EXTRA_FILM_ID = "pl.wp.cinemabrowser.extra.FILM_ID";

	Context mContext;

	private String mFilmId;
	private String mFilmTitle;

	private Uri mFilmUri;
	private Uri mFilmGalleryUri;
	private Uri mFilmGenreUri;

	private TextView mTitleText;
	private TextView mTitleOriginalText;
	private TextView mCountryText;
	private TextView mYearText;
	private TextView mGenreText;
	private TextView mDurationText;
	private TextView mMinText;

	private ImageView mFilmInfoImage;
	private ImageView filmInfoCinemas;

	private TextView mDescriptionText;
	private CheckableImageView mDescriptionMoreButton;
	/**
	 * Each flag is true while its text is collapsed, so the first click on that section expands it
	 * to MAX_COUNT lines.
	 */
	private boolean mDescriptionMinimized = true;

	private TextView mActorsText;
	private CheckableImageView mActorsMoreButton;
	private boolean mActorsMinimized = true;

	private TextView mReviewText;
	private boolean mReviewMinimized = true;

	private NotifyingAsyncQueryHandler mHandler;

	private Uri mTrailer;
	private ImageView mTrailerImage;

	private ViewDecoder viewDecoder = new ViewDecoder();
	private String sGenre="";

	private BannerAdWrapper wpBanner;
	private InterstitialAdWrapper wpInter;

	/**
	 * Collapsed and expanded line limits for the description, actors and review texts. They are
	 * also the threshold for showing a "more" button.
	 */
	private static final int MIN_COUNT = 5;
	private static final int MAX_COUNT = 30;

	private Gallery mGallery;
	private ImageView mImageView;

	private String[] mFrom = {"image"};
	private int[] mTo = {R.id.film_info_gallery_image};

	private LinearLayout mTopBanner;
	private ToasterAdWrapper  mToasterView;
	private LinearLayout ln;
	/**
	 * Kept open after onCreate because ImageAdapter re-reads it whenever it rebuilds its picture
	 * arrays. onDestroy closes it.
	 */
	private Cursor galleryCursor;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getApplicationContext();

		setContentView(R.layout.activity_film_info);

		/* BANNER */
		View adsView = getLayoutInflater().inflate(R.layout.ads_layout, null);
		// The banner wrapper is built on a separately inflated ads layout, and its view is then
		// added as the first child of the activity's banner container.
		wpBanner = new BannerAdWrapper(adsView, R.id.BannerAdWrapper2, R.id.banner2,R.id.adView2);
		LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.BannerAdWrapper2);
		bannerLayout.addView(wpBanner.getView(),0);
		
		
		/*TOASTER*/

		View toaster = getLayoutInflater().inflate(R.layout.ads_toaster_layout, null);
		mToasterView = new ToasterAdWrapper(toaster, R.id.ToasterAdWrapper, R.id.toaster);
		ln = (LinearLayout) findViewById(R.id.main_layout2);
		// The toaster view is inserted at index 0 of the main layout; onResume removes and re-adds
		// it at the same place.
		ln.addView(mToasterView.getView(),0);
		
		/* CONTENT */
		Intent intent = getIntent();

		// The intent data is the film URI; the film id and the gallery and genre URIs are all
		// derived from it.
		mFilmUri = intent.getData();
		mFilmId = ScheduleContract.Film.getFilmId(mFilmUri); 
		mFilmGalleryUri = ScheduleContract.FilmGallery.buildUri(mFilmId);
		mFilmGenreUri = ScheduleContract.FilmGenre.buildUri(mFilmId);


		mTitleText = (TextView)findViewById(R.id.film_info_title);
		mTitleOriginalText = (TextView)findViewById(R.id.film_info_title_original);
		mCountryText = (TextView)findViewById(R.id.film_info_country);
		mYearText = (TextView)findViewById(R.id.film_info_year);
		mGenreText = (TextView)findViewById(R.id.film_info_genre);
		mDurationText = (TextView)findViewById(R.id.film_info_duration);
		mMinText = (TextView)findViewById(R.id.film_info_min);
		mFilmInfoImage = (ImageView)findViewById(R.id.film_info_image);
		filmInfoCinemas = (ImageView)findViewById(R.id.film_info_cinemas);
		filmInfoCinemas.setOnClickListener(this);
		
		mDescriptionText = (TextView)findViewById(R.id.film_info_description_text);
		mActorsText = (TextView)findViewById(R.id.film_info_actors_text);
	
		mTrailerImage = (ImageView)findViewById(R.id.film_info_trailer_image);

		mReviewText = (TextView)findViewById(R.id.film_info_review_text);

		mDescriptionMoreButton=(CheckableImageView)findViewById(R.id.film_info_description_more_button);
		mActorsMoreButton=(CheckableImageView)findViewById(R.id.film_info_actors_more_button);

		mTopBanner=(LinearLayout)findViewById(R.id.topbanner);
		mTopBanner.setOnClickListener(this);
		

		mHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);

		// Both queries run asynchronously, and their results arrive through onQueryComplete in
		// whichever order they finish.
		mHandler.startQuery(TOKEN_FILM_QUERY, mFilmUri, ScheduleContract.Projections.FILM);
		mHandler.startQuery(TOKEN_FILM_GENRE_QUERY, mFilmGenreUri, ScheduleContract.Projections.FILM_GENRE);

		setMoreButtonListeners();

		mGallery= (Gallery) findViewById(R.id.film_info_gallery);
		mImageView =(ImageView) findViewById(R.id.film_info_gallery_line);
		
		// The gallery is queried synchronously, unlike the two queries above, so the adapter can
		// be filled before the method returns.
		galleryCursor = getContentResolver().query(mFilmGalleryUri, ScheduleContract.Projections.FILM_GALLERY, null,
                null,   null);

		// The placeholder is shown until the poster download in onFilmQueryComplete replaces it.
		mFilmInfoImage.setImageResource(R.drawable.ic_film_image);
		ImageAdapter adapterGal = new ImageAdapter(this);
		
		// When the cursor is missing, closed or empty, the gallery and its divider line are hidden
		// instead.
		if (galleryCursor != null && !galleryCursor.isClosed() ) {

			if( galleryCursor.moveToFirst()) {

	            // the first gallery row is skipped
				if (!galleryCursor.isAfterLast()) {
	                galleryCursor.moveToNext();
	            }

	            // collect the thumbnail URIs of the remaining rows
	            while (!galleryCursor.isAfterLast()) {
	            	Log.e(TAG,"loading image");
	            	// Only the "image_lo" thumbnail is collected. For example, a cursor with 4
	            	// rows gives the adapter 3 URIs, taken from rows 1 to 3.
	            	adapterGal.addUri(galleryCursor.getString(
		                    galleryCursor.getColumnIndex("image_lo")));

		            galleryCursor.moveToNext();
	            }

				// The adapter keeps the cursor so it can build the full small and big picture
				// arrays on demand.
				adapterGal.setCursor(galleryCursor);

				mGallery.setAdapter(adapterGal);

				// With two or more thumbnails, the second one is selected at start rather than the
				// first.
				if(adapterGal.getCount() > 1) {
					mGallery.setSelection(1);
				}
		
			}

			else{

				mGallery.setVisibility(View.GONE);
				mImageView.setVisibility(View.GONE);

			}
		}
		else {
			Log.e(TAG,"gone galeria");
			mGallery.setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
			
		}
		
		/* TOP BANNER handling*/
		LinearLayout mTopBannerLayout = (LinearLayout)findViewById(R.id.topbanner);
		// This replaces the activity listener set on the same view earlier, so taps on the top
		// banner go here rather than to onClick.
		mTopBannerLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), MainTabActivity.class);
				// CLEAR_TOP returns to an existing MainTabActivity by closing the activities above
				// it. The extra is passed to that activity for it to read.
				i.putExtra("noSplash",true);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}

		});

	}
	
	
	@Override
	protected void onDestroy() {
		wpBanner.release();
		wpInter.release();
		// The gallery cursor is closed only here, because the adapter may still read it while the
		// activity is alive.
		if(galleryCursor !=null)
			galleryCursor.close();
		
		super.onDestroy();
		finish();
	}
	/**
	 * Every one of these views is routed to onClick, which tells them apart by view id.
	 */
	private void setMoreButtonListeners() {
		findViewById(R.id.film_info_description_more).setOnClickListener(this);
		findViewById(R.id.film_info_actors_more).setOnClickListener(this);
		findViewById(R.id.film_info_review_more).setOnClickListener(this);
		findViewById(R.id.film_info_trailer_image).setOnClickListener(this);
	}

	/**
	 * Each set*Visibility helper shows or hides all views of one section together, including its
	 * title and "more" row.
	 */
	private void setDescriptionVisibility(boolean visibility) {
		findViewById(R.id.film_info_description_title).setVisibility(visibility ? View.VISIBLE : View.GONE);
		findViewById(R.id.film_info_description_text).setVisibility(visibility ? View.VISIBLE : View.GONE);
		findViewById(R.id.film_info_description_more_line).setVisibility(visibility ? View.VISIBLE : View.GONE);
		findViewById(R.id.film_info_description_more).setVisibility(visibility ? View.VISIBLE : View.GONE);

	}

	private void setActorsVisibility(boolean visibility) {
		findViewById(R.id.film_info_actors_title).setVisibility(visibility ? View.VISIBLE : View.GONE);
		findViewById(R.id.film_info_actors_text).setVisibility(visibility ? View.VISIBLE : View.GONE);
		findViewById(R.id.film_info_actors_more_line).setVisibility(visibility ? View.VISIBLE : View.GONE);
		findViewById(R.id.film_info_actors_more).setVisibility(visibility ? View.VISIBLE : View.GONE);

	}

	private void setTrailerVisibility(boolean visibility) {
		findViewById(R.id.film_info_trailer_title).setVisibility(visibility ? View.VISIBLE : View.GONE);
		findViewById(R.id.film_info_trailer_image).setVisibility(visibility ? View.VISIBLE : View.GONE);
		findViewById(R.id.film_info_trailer_more).setVisibility(visibility ? View.VISIBLE : View.GONE);

	}

	private void setReviewVisibility(boolean visibility) {
		findViewById(R.id.film_info_review_title).setVisibility(visibility ? View.VISIBLE : View.GONE);
		findViewById(R.id.film_info_review_text).setVisibility(visibility ? View.VISIBLE : View.GONE);
		findViewById(R.id.film_info_review_more_line).setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.film_info_cinemas:
			Log.v(TAG,"filmScheduleOnClickListener, filmId="+mFilmId+", filmTitle="+mFilmTitle);
			startScheduleView(mFilmId,mFilmTitle);
			break;
		case R.id.film_info_description_more:
			// Toggles between MIN_COUNT (5) and MAX_COUNT (30) visible lines and keeps the
			// button's checked state in step with the flag.
			if(!mDescriptionMinimized) {
				mDescriptionText.setMaxLines(MIN_COUNT);
				mDescriptionMinimized = true;
				mDescriptionMoreButton.setChecked(false);
			}
			else {
				mDescriptionText.setMaxLines(MAX_COUNT);
				mDescriptionMinimized = false;
				mDescriptionMoreButton.setChecked(true);
			}
			break;
		case R.id.film_info_actors_more:
			if(!mActorsMinimized) {
				mActorsText.setMaxLines(MIN_COUNT);
				mActorsMinimized = true;
				mActorsMoreButton.setChecked(false);
			}
			else {
				mActorsText.setMaxLines(MAX_COUNT);
				mActorsMinimized = false;
				mActorsMoreButton.setChecked(true);
			}
			break;
		case R.id.film_info_trailer_image:
			// Until a non-empty trailer URL has been read, mTrailer stays null and tapping the
			// image does nothing.
			if(mTrailer !=null) {
				Intent intent = new Intent();
				intent.setDataAndType(mTrailer,"video/*");
				try {
					startActivity(intent);
				}
				catch (ActivityNotFoundException e) {
					// When no installed app can play the video, the error is logged and the screen
					// stays as it is.
					Log.e(TAG,"",e);
				}
			}
			break;
		case R.id.film_info_review_more:
			if(!mReviewMinimized) {
				mReviewText.setMaxLines(MIN_COUNT);
				mReviewMinimized = true;
			}
			else {
				mReviewText.setMaxLines(MAX_COUNT);
				mReviewMinimized = false;
			}
			break;

		default:
			break;
		}
	}

	private void startScheduleView(String filmId, String filmTitle) {
		Log.d(TAG,"startScheduleView, filmId="+filmId+" filmTitle="+filmTitle);

		Intent intent = new Intent();
		// The intent is started from the application context, not from an Activity, so
		// FLAG_ACTIVITY_NEW_TASK is set.
		intent.setClass(mContext, CinemasWithFilmActivity.class);
		intent.putExtra("pl.wp.cinemabrowser.extra.FILM_ID_CWFA", filmId);
		intent.putExtra("pl.wp.cinemabrowser.extra.FILM_TITLE_CWFA", filmTitle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (token == TOKEN_FILM_QUERY) {
			onFilmQueryComplete(cursor);
		}
		else if (token == TOKEN_FILM_GENRE_QUERY) {
			onFilmGenreComplete(cursor);
		}
		// Both handlers read what they need at once, so the cursor is closed here.
		if (cursor != null) {
			cursor.close();
		}
	}

	private void onFilmQueryComplete(Cursor cursor) {

		if (cursor == null) {
			return;
		}
		// Only the first row is read, since the film URI selects a single film.
		if (cursor.moveToFirst()) {

			//title
			mFilmTitle = cursor.getString(cursor.getColumnIndex("title"));
			mTitleText.setText(Html.fromHtml(mFilmTitle));

			//title_original
			String title_original = cursor.getString(cursor.getColumnIndex("title_orignal"));
			mTitleOriginalText.setText(Html.fromHtml(title_original));

			//time
			String times = cursor.getString(cursor.getColumnIndex("duration"));
			// A missing duration or "0" hides both the number and its minutes label.
			if ( times == null || times.equals("0") ) {
				mDurationText.setVisibility(View.GONE);
				mMinText.setVisibility(View.GONE);
			}

			else {
				mDurationText.setVisibility(View.VISIBLE);
				mMinText.setVisibility(View.VISIBLE);
				mDurationText.setText(times);
			}

			String year = cursor.getString(cursor.getColumnIndex("year"));

			String country = cursor.getString(cursor.getColumnIndex("country"));
			mCountryText.setText(country + " " + year);

			// The poster is fetched in the background and replaces the placeholder when it arrives.
			new ListDownloader<String, Bitmap>(new BitmapDownload())
					.download(cursor.getString(cursor.getColumnIndex("image")), mFilmInfoImage);

			String description = cursor.getString(cursor.getColumnIndex("description"));
			// The description, actors and trailer sections are each made visible only when their
			// text is non-empty.
			if(description.length() > 0) {
				
				mDescriptionText.setText(Html.fromHtml(description));
				Log.v(TAG,"mDescriptionText.getLineCount(): "+mDescriptionText.getLineCount());
				Log.v(TAG,"descripion.length "+description.length());
				

				setDescriptionVisibility(true);
				mDescriptionMoreButton.setChecked(false);
			}

			String actors = cursor.getString(cursor.getColumnIndex("actors"));
			if(actors.length() > 0) {

			     // If the marker text appears after some leading text, the part before it is put
			     // on its own line above the rest. For example, an index of 12 splits off the
			     // first 12 characters. An index of 0 or -1 leaves the text as it is.
			     int index = actors.indexOf("W rolach głównych : ");
			     Log.e(TAG,"INDEX: "+index);
			     if (index  > 0) {
			    	String director=actors.substring(0, index);

			    	actors = actors.substring(index);
			    	mActorsText.setText(director+"\n"+actors);
			    }else {
			    	mActorsText.setText(actors);


			    }
				
				setActorsVisibility(true);
				mActorsMoreButton.setChecked(false);
			}
			String trailer = cursor.getString(cursor.getColumnIndex("trailer"));
			if(trailer.length() > 0) {
				// Kept for the trailer click handler in onClick.
				mTrailer = Uri.parse(trailer);
				setTrailerVisibility(true);
			}

			// The background step is empty; the task exists so that onPostExecute checks the line
			// counts on the main thread after the texts above are set.
			new SetVisibilityButtonMoreAsyncTask().execute(null,null,null);
		}

	}

	private void onFilmGenreComplete(Cursor cursor){
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			// The decoded genre text is appended to sGenre, which starts empty, and shown only if
			// the result has any characters.
			sGenre+= viewDecoder.getGenre(cursor);
			if(sGenre.length() > 0 ){ 
				mGenreText.setText(sGenre);
			}
		}

	}
	@Override
	public void onTaskFinished(Bitmap bitmap) {
		Log.v(TAG,"onTaskFinished BitmapDownloaded");
		// A failed download (null bitmap) restores the placeholder poster.
		if( bitmap == null)
			mFilmInfoImage.setImageResource(R.drawable.ic_film_image);
	}
	public static void goHome(Context context) {
		// Does nothing when the caller already is MainTabActivity; otherwise CLEAR_TOP brings it
		// back to the top.
		if ( !(context instanceof MainTabActivity) ) {
			Intent intent = new Intent(context, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}
	@Override
	protected void onResume()
	{
		Log.d(TAG,"onResume()");
		
		super.onResume();
		// The numeric site and format ids are stored as string resources and parsed here;
		// Integer.valueOf throws if one is not a number.
		wpBanner.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)), getString(R.string.ad_smart_banner_pageID), Integer.valueOf(getString(R.string.ad_smart_banner_formatID)));
		// A new interstitial wrapper is created on every resume, after the previous one is
		// released. onDestroy releases the most recent one.
		if (wpInter != null) {
			wpInter.release();
		}
		wpInter = new InterstitialAdWrapper(this);
		wpInter.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)), getString(R.string.ad_smart_interstitial_pageID), Integer.valueOf(getString(R.string.ad_smart_interstitial_formatID)));
		
	
		
		// The view is removed before it is added again, because adding a view that still has a
		// parent throws IllegalStateException.
		ln.removeView(mToasterView.getView());
		mToasterView.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)), getString(R.string.ad_smart_toaster_pageID), 16571);

		ln.addView(mToasterView.getView(),0);

		// Sends LocationQueryService a command through startService each time the activity
		// resumes.
		Intent intent = new Intent(Intent.ACTION_RUN, null, this, LocationQueryService.class);
		intent.putExtra(LocationQueryService.EXTRA_COMMAND_STRING, LocationQueryService.COMMAND_CANCEL_SHUTDOWN);
		startService(intent);
	
	}

	/**
	 * A FilterInputStream whose skip keeps going until n bytes are skipped or the stream ends.
	 */
	static  class FlushedInputStream extends FilterInputStream {
	    public FlushedInputStream(InputStream inputStream) {
	        super(inputStream);
	    }

	    @Override
	    public long skip(long n) throws IOException {
	        long totalBytesSkipped = 0L;
	        // The wrapped stream's skip may skip fewer bytes than asked, or none. When it skips
	        // none, reading one byte shows whether the stream has ended (-1) or still has data.
	        // For example, with n = 10, skips of 6 and then 0 followed by a successful read total
	        // 7, and the loop continues for the remaining 3.
	        while (totalBytesSkipped < n) {
	            long bytesSkipped = in.skip(n-totalBytesSkipped);
	            if (bytesSkipped == 0L) {
	                  int b = read();
	                  if (b < 0) {
	                      break;  // we reached EOF
	                  } else {
	                      bytesSkipped = 1; // we read one byte
	                  }
	           }
	            totalBytesSkipped += bytesSkipped;
	        }
	        return totalBytesSkipped;
	    }
	}
	
	/**
	 * The task does no background work; only its main-thread onPostExecute does anything.
	 */
	private class SetVisibilityButtonMoreAsyncTask extends AsyncTask<Void,Void,Void> 
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			return null;
		}
		
		@Override
		protected void  onPostExecute(Void result)
		{
			super.onPostExecute(result);

			// getLineCount reflects the text set in onFilmQueryComplete. A count above MIN_COUNT
			// (5) means collapsing would cut the text off.
			int mActorsTextTextLineCount=mActorsText.getLineCount();
			Log.v(TAG,"mActorsTextTextLineCount= "+mActorsTextTextLineCount);
			// The "more" button appears only when the text would be cut off when collapsed.
			if(mActorsTextTextLineCount>MIN_COUNT){
				mActorsMoreButton.setVisibility(View.VISIBLE);
			}else{
				mActorsMoreButton.setVisibility(View.GONE);

			}


			int mDescriptionTextTextLineCount=mDescriptionText.getLineCount();
			Log.v(TAG,"mDescriptionTextLineCount= "+mDescriptionTextTextLineCount);
			if(mDescriptionTextTextLineCount>MIN_COUNT){
				mDescriptionMoreButton.setVisibility(View.VISIBLE);
			}else{
				mDescriptionMoreButton.setVisibility(View.GONE);

			}

			
		}
	}
	/**
	 * Adapter for the thumbnail gallery. Its positions match the collected URIs, which start at
	 * gallery cursor row 1.
	 */
	public class ImageAdapter extends BaseAdapter {

		    private Context myContext;
		    private List<String> uris = new ArrayList<String>();
		    private Cursor mGalleryCursor;
		    private ListDownloader<String, Bitmap> mThumbnails = new ListDownloader<String, Bitmap>(new BitmapDownload());
	
		    public ImageAdapter(Context myContext) {
		        this.myContext = myContext;
		    }
		    
		    /**
		     * Called by onCreate once per gallery row after the first, in cursor order.
		     */
		    public void addUri(String uri) {
		    	uris.add(uri);
		    }
		 
		    public void setCursor(Cursor cursor) {
		    	mGalleryCursor =  cursor;
		    }
		    
		    /**
		     * The item count is the number of collected URIs, so the gallery shows one view per
		     * URI.
		     */
		    public int getCount() {
		    	Log.e("ImageAdapter","Count: "+uris.size());
		    	return uris.size();
		    }
		 
		    /**
		     * Items are identified only by position; there is no separate item object.
		     */
		    public Object getItem(int position) {
		        return position;
		    }
		 
		    public long getItemId(int position) {
		        return position;
		    }
		 
		    public View getView(int position, View convertView, ViewGroup parent) {
		        // A fresh ImageView is created for every position; convertView is not reused.
		        ImageView myView = new ImageView(myContext);
		        // Position indexes the array directly because uris and getSmallPictures both start
		        // at cursor row 1. The array is rebuilt from the cursor on every call. The thumbnail
		        // is fetched in the background.
		        mThumbnails.downloadWithCache(getSmallPictures()[position], myView);
		 
		        myView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		        // The same listener behavior is installed again on every getView call; each new
		        // one replaces the previous one.
		        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		        {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
							Log.v(TAG,"klikam sobie w galerie:"+position);
							Intent i = new Intent(getApplicationContext(), GalleryActivity.class);
							// The gallery screen receives both full arrays plus the tapped
							// position, which indexes both arrays since they are built over the
							// same cursor rows.
							i.putExtra("smallPictures", getSmallPictures());
							i.putExtra("bigPictures", getBigPictures());
							i.putExtra("position",position);
							startActivity(i);
					}

				});
		       
		        return myView;
		    }
		 
		    /**
		     * Halves the scale for each step away from the centre: offset 0 gives 1.0, offset 1
		     * gives 0.5 and offset -2 gives 0.25.
		     */
		    public float getScale(boolean focused, int offset) {
		        return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
		    }
		    
		    /**
		     * The array has one entry fewer than the cursor because row 0 is skipped. For example,
		     * 4 rows give "image_hi" values from rows 1 to 3. The loop moves the shared cursor, so
		     * its position afterwards is the last row.
		     */
		    private String[] getBigPictures() {
		    	String[] pictures = new String[mGalleryCursor.getCount()-1];
				for(int i=1; i < mGalleryCursor.getCount(); i++) {
					galleryCursor.moveToPosition(i);
					pictures[i-1] = galleryCursor.getString(galleryCursor.getColumnIndex("image_hi"));
				}

				return pictures;
			}
			
			/**
			 * Same row range as getBigPictures, but for the "image_lo" column, so index i matches
			 * the adapter's position i.
			 */
			private String[] getSmallPictures() {
				String[] pictures = new String[mGalleryCursor.getCount()-1];
				for(int i=1; i < mGalleryCursor.getCount(); i++) {
				galleryCursor.moveToPosition(i);
					pictures[i-1] = galleryCursor.getString(galleryCursor.getColumnIndex("image_lo"));
				}

				return pictures;
			}
	}
	

}
