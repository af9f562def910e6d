/*
 * Shows the details of one cinema, whose content URI comes in as the data of the launching intent.
 * onCreate builds the ad views and two confirmation dialogs, binds the views, then starts two
 * asynchronous queries through NotifyingAsyncQueryHandler: one for the cinema row and one for its
 * tag row. onQueryComplete routes each result by token, and the cinema result chains a third query
 * for the city name. Values read from the cursors are kept in fields (name, city, coordinates, web
 * link, promotion flag). The click handlers later read these to open the map, the schedule screen
 * or a web page, or to send an SMS.
 */
package pl.wp.cinemabrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import pl.wp.ads.BannerAdWrapper;
import pl.wp.ads.InterstitialAdWrapper;
import pl.wp.ads.ToasterAdWrapper;
import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.cinemabrowser.gui.CheckableImageView;
import pl.wp.cinemabrowser.location.LocationQueryService;
import pl.wp.cinemabrowser.util.NotifyingAsyncQueryHandler;
import pl.wp.cinemamaps.FullScreenMaps;

public class CinemaInfoActivity extends Activity implements NotifyingAsyncQueryHandler.AsyncQueryListener, android.view.View.OnClickListener {
	
	private static final String TAG = "CinemaInfoActivity";
	public static final String EXTRA_CINEMA_ID = "pl.wp.cinemabrowser.extra.CINEMA_ID";
	/**
	 * Query tokens are passed to startQuery and come back in onQueryComplete, which uses them to
	 * tell the three results apart, so the three values must stay distinct.
	 */
	private static final int TOKEN_CINEMA_QUERY = 0;
	private static final int TOKEN_CINEMA_TAG_QUERY = 1;
	private static final int TOKEN_CITY_QUERY = 2;
	/**
	 * MIN_COUNT is the collapsed line limit of the description and also the threshold above which
	 * its "more" button is shown. MAX_COUNT is the expanded limit.
	 */
	private static final int MIN_COUNT = 5;
	private static final int MAX_COUNT = 30;
	private int mDescriptionTextLineCount;
	/**
	 * Starts true to match the "more" button, which is set unchecked when the description loads.
	 * Each click on the description "more" row flips it.
	 */
	private boolean mDescriptionMinimized = true;
	private boolean mOrangeMinimized = true;
	private ImageView cinemaSchedule;
	private String mCinemaId;
	private String mCityId;
	private NotifyingAsyncQueryHandler mHandler;
	private Uri mCityUri;
	private Uri mCinemaUri;
	private Uri mCinemaTagUri;
	private TextView mName;
	private TextView mLocation;
	private TextView mCity;
	private TextView mDistance;
	private TextView mContactText;
	private TextView mContactLink;
	private TextView mDescriptionText;
	private TextView mOrangeText;
	private double mLatitude;
	private double mLongitude;
	private Button mButtonMap;
	private Button mButtonSms;
	private ImageView mTag1;
	private ImageView mTag2;
	private ImageView mTag3;
	private ImageView mTag4;
	private ImageView mTag5;
	private ImageView mTag6;
	private ImageView mTag7;
	private ImageView mTag8;
	private ImageView mTag9;
	private ImageView mTag10;
	
	/**
	 * Integer from the cinema's "orange" column. Only the value 1 shows the promotion section and
	 * the SMS button. It is also passed on to the schedule screen, and stays 0 until the cinema
	 * query returns.
	 */
	int mOrangeWednesdays;
	CheckableImageView mDescriptionMoreButton;
	CheckableImageView mWednesdaysMoreButton;
	private ToasterAdWrapper mToasterView;
	private BannerAdWrapper wpBanner;
	private InterstitialAdWrapper wpInter;
	private LinearLayout ln;
	/**
	 * Slots are indexed by tag number. The constructor fills slots 2 to 11 with drawable ids, so
	 * slots 0 and 1 keep the int default of zero.
	 */
	private int []mResTags = new int[12];
	private AlertDialog mAlert;
	/**
	 * Holds the cinema's www column once the cinema query returns. The OK button of mAlert builds
	 * the URL to open from it.
	 */
	private String link = "";
	private AlertDialog mSmsAlert;
	/**
	 * The application context, which startScheduleView uses to launch the schedule screen.
	 */
	Context mContext;
	String mCinemaName;
	String mCityName;
	
	public CinemaInfoActivity() {
		mResTags[2] = R.drawable.ic_cinema_tag_double_seats;
		mResTags[3] = R.drawable.ic_cinema_tag_air_conditioning;
		mResTags[4] = R.drawable.ic_cinema_tag_smoking_room;
		mResTags[5] = R.drawable.ic_cinema_tag_reservation;
		mResTags[6] = R.drawable.ic_cinema_tag_parking;
		mResTags[7] = R.drawable.ic_cinema_tag_for_disabled;
		mResTags[8] = R.drawable.ic_cinema_tag_for_deaf;
		mResTags[9] = R.drawable.ic_cinema_tag_buffet;
		mResTags[10] = R.drawable.ic_cinema_tag_cloak_room;
		mResTags[11] = R.drawable.ic_cinema_tag_dolby;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cinema_info);

		mContext = getApplicationContext();
		
		//BANNER
		View adsLayout = getLayoutInflater().inflate(R.layout.ads_layout, null);
		// The inflated ads layout is handed to the wrapper together with the ids of its container,
		// banner and ad view. The wrapper's view is then inserted as the first child of the
		// BannerAdWrapper2 container in this screen.
		wpBanner = new BannerAdWrapper(adsLayout, R.id.BannerAdWrapper2, R.id.banner2, R.id.adView2);
		
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.BannerAdWrapper2);
		mainLayout.addView(wpBanner.getView(),0);
		
		//INTERSTITIAL
		wpInter = new InterstitialAdWrapper(this);
		
		//TOASTER
		View toasterLayout = getLayoutInflater().inflate(R.layout.ads_toaster_layout, null);
		mToasterView = new ToasterAdWrapper(toasterLayout, R.id.ToasterAdWrapper, R.id.toaster);
		ln = (LinearLayout) findViewById(R.id.main_layout);
		// Index 0 places the toaster above the rest of main_layout. onResume removes and
		// re-inserts it at the same index.
		ln.addView(mToasterView.getView(), 0);
		
		
		// Confirmation shown before leaving for the cinema's web page. Its message is set only in
		// onCinemaQueryComplete, once the URL is known.
		mAlert = new AlertDialog.Builder(this).create();
	    mAlert.setTitle(getString(R.string.allert_warning));
	    mAlert.setButton("OK", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	System.out.println("nacisnales przycisk z dailog OK");
	        	if (link!=null){
	        		try{
		        	    Intent i = new Intent(Intent.ACTION_VIEW);
		        	    i.setData(Uri.parse("http://"+link));
		        	    startActivity(i);
		        	} catch(Exception e) {
		        		// If startActivity throws, for instance when no activity can handle the
		        		// view intent, the dialog is dismissed and the failure is only logged.
		        		mAlert.dismiss();
		        		Log.v(TAG, "problem z za\u0142adowanie linka");
		        	}
	        	}
	        }
	    });
	    mAlert.setButton2("Anuluj", new DialogInterface.OnClickListener(){
	    	public void onClick(DialogInterface dialog, int which) {
	    		mAlert.dismiss();
	        }
	    });
	    
	    mAlert.setCanceledOnTouchOutside(true);
		
	    // Confirmation for sending the SMS. OK calls sendSms, and any exception thrown while
	    // sending is turned into a "cannot be sent" toast.
	    mSmsAlert = new AlertDialog.Builder(this).create();
	    mSmsAlert.setTitle(getString(R.string.allert_warning));
	    mSmsAlert.setMessage(getString(R.string.allert_send_sms));
	    mSmsAlert.setButton("OK", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	try{
	        		sendSms();
	        	} catch(Exception e) {
	        		Toast.makeText(getBaseContext(), getString(R.string.toast_sms_can_not_be_sent),
	        				Toast.LENGTH_SHORT).show();
	        		mSmsAlert.dismiss();
	        	}
	        }
	    });
	    mSmsAlert.setButton2("Anuluj", new DialogInterface.OnClickListener(){
	    	public void onClick(DialogInterface dialog, int which) {
	    		mSmsAlert.dismiss();
	        }
	    });
	    
	    mSmsAlert.setCanceledOnTouchOutside(true);
	    
	    
		final Intent intent = getIntent();
		mCinemaUri = intent.getData();
		// The cinema id is parsed from the intent's data URI, and the tag URI is built from that
		// same id so that both queries describe one cinema.
		mCinemaId = ScheduleContract.Cinema.getCinemaId(mCinemaUri);
		mCinemaTagUri = ScheduleContract.CinemaTag.buildUri(mCinemaId);
		
		mName = (TextView) findViewById(R.id.cinema_info_name);
		mLocation = (TextView) findViewById(R.id.cinema_info_location);
		mCity = (TextView) findViewById(R.id.cinema_info_city);
		
		mDistance = (TextView) findViewById(R.id.cinema_info_distance);
		
		mContactText = (TextView) findViewById(R.id.cinema_info_contact_text);
		mContactLink = (TextView) findViewById(R.id.cinema_info_link);
		// A click on the link row only opens the confirmation dialog. The navigation itself
		// happens in the dialog's OK handler, which uses link.
		mContactLink.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	Log.v(TAG, "nacisnalem na link:" +mContactText.getText().toString());
		    	Log.v(TAG, "nacisnalem na link:" +mContactText.getUrls()[0].getURL());
		    	if (mContactText.getText().toString().startsWith("www")){
		    	}
		    	mAlert.show();
		    	Log.v(TAG, "laduje alert:" +link +" " + mContactText.getLinksClickable());
		    }
		});
		mDescriptionText = (TextView) findViewById(R.id.cinema_info_description_text);
		mOrangeText = (TextView) findViewById(R.id.cinema_info_orange_wednesdays_text);

		mDescriptionMoreButton = (CheckableImageView) findViewById(R.id.cinema_info_description_more_button);
		mWednesdaysMoreButton = (CheckableImageView) findViewById(R.id.cinema_info_orange_wednesdays_more_button);
		// Only the button icon is hidden here. The enclosing "more" row for the promotion stays
		// clickable through setMoreButtonListeners.
		mWednesdaysMoreButton.setVisibility(View.GONE);
		
		// The promotional text comes from an HTML string resource and gets MAX_COUNT lines, so it
		// is shown expanded from the start.
		mOrangeText.setText(Html.fromHtml(getString(R.string.cinema_info_orange_wednesdays_text)));
		mOrangeText.setMaxLines(MAX_COUNT);
		
		mTag1 = (ImageView) findViewById(R.id.tag1);
		mTag2 = (ImageView) findViewById(R.id.tag2);
		mTag3 = (ImageView) findViewById(R.id.tag3);
		mTag4 = (ImageView) findViewById(R.id.tag4);
		mTag5 = (ImageView) findViewById(R.id.tag5);
		mTag6 = (ImageView) findViewById(R.id.tag6);
		mTag7 = (ImageView) findViewById(R.id.tag7);
		mTag8 = (ImageView) findViewById(R.id.tag8);
		mTag9 = (ImageView) findViewById(R.id.tag9);
		mTag10 = (ImageView) findViewById(R.id.tag10);
		
		cinemaSchedule = (ImageView) findViewById(R.id.cinema_info_schedule);
		// The schedule image, the map button and the SMS button all share this activity's onClick,
		// which switches on the view id.
		cinemaSchedule.setOnClickListener(this);

		mButtonMap = (Button) findViewById(R.id.cinema_info_map);
		mButtonMap.setOnClickListener(this);
		mButtonSms = (Button) findViewById(R.id.cinema_info_sms);
		mButtonSms.setOnClickListener(this);
		mHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);
		// Both queries run asynchronously and their results may come back in either order. The
		// city query is started only from the cinema result, because it needs the city id.
		mHandler.startQuery(TOKEN_CINEMA_QUERY, mCinemaUri, ScheduleContract.Projections.CINEMA );
		mHandler.startQuery(TOKEN_CINEMA_TAG_QUERY, mCinemaTagUri, ScheduleContract.Projections.CINEMA_TAG);
		LinearLayout banner = (LinearLayout) findViewById(R.id.topbanner);
        banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);
				intent.putExtra("noSplash", true);
				// CLEAR_TOP returns to an existing MainTabActivity and finishes the activities
				// above it. The noSplash extra is passed along with it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
        setMoreButtonListeners();
	}
	
	private void setMoreButtonListeners()
	{
		// Both "more" rows go to onClick. The description row toggles the line limit and the
		// promotion row opens the schedule.
		findViewById(R.id.cinema_info_description_more).setOnClickListener(this);
		findViewById(R.id.cinema_info_orange_wednesdays_more).setOnClickListener(this);
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (token == TOKEN_CINEMA_QUERY) {
			onCinemaQueryComplete(cursor);	
		} else if (token == TOKEN_CINEMA_TAG_QUERY) {
			onCinemaTagsComplete(cursor);	
		} else if (token == TOKEN_CITY_QUERY) {
			onCityQueryComplete(cursor);
		}
	}
	
	/**
	 * Reads only the first row. A null or empty cursor leaves every view as the layout defined it
	 * and leaves the fields at their defaults.
	 */
	private void onCinemaQueryComplete(Cursor cursor) {

		if (cursor != null && cursor.moveToFirst()) {
			
			mCityId = cursor.getString(cursor.getColumnIndex("id_city"));
			mCityUri = ScheduleContract.City.buildUri(mCityId);
			// Chained query. The city name reaches mCity, and mCityName is filled, only after this
			// result comes back.
			mHandler.startQuery(TOKEN_CITY_QUERY, mCityUri, ScheduleContract.Projections.CITY );
			
			mCinemaName = cursor.getString(cursor.getColumnIndex("name"));
			mName.setText(mCinemaName);
			String location = cursor.getString(cursor.getColumnIndex("street"));
			mLocation.setText(location);
			String distance = cursor.getString(cursor.getColumnIndex("distance"));
 
			mDistance.setText(distance);
			// Coordinates are kept for the map button. Until this runs they are 0.0.
			mLongitude = cursor.getDouble(cursor.getColumnIndex("long"));
			mLatitude = cursor.getDouble(cursor.getColumnIndex("lat"));
			
			String phone = cursor.getString(cursor.getColumnIndex("phone"));
			String email = cursor.getString(cursor.getColumnIndex("email"));
			String www = cursor.getString(cursor.getColumnIndex("www"));
			link = www;
			// The dialog message is the resource text followed directly by the URL.
			mAlert.setMessage(getString(R.string.allert_web_page_try_2_go)+www);
			Log.v(TAG, "linki:"+link);
			// An empty www value hides the link row. Any other value is shown with a "www:"
			// prefix.
			if (link.length()>0){
				mContactLink.setText("www:     "+www);
				mContactLink.setVisibility (View.VISIBLE);
			} else {
				mContactLink.setVisibility (View.GONE);
			}
			// An empty www is passed on purpose, so the URL appears only in the separate link row
			// and not in the contact text.
			String contact = buildContactText(phone, email, "");
			// With neither phone nor email the result is empty, and the contact section keeps the
			// visibility the layout gave it.
			if (contact.length() > 0)
			{
				mContactText.setText(contact);
				setContactVisibility(true);
			}
			
			String description = cursor.getString(cursor.getColumnIndex("info"));
			if (description.length() > 0)
			{
				mDescriptionText.setText(description);
				setDescriptionVisibility(true);
				//ustawienie przycisku do wyswietlania wiekszej ilości opisu
				new SetVisibilityButtonMoreAsyncTask().execute(null,null,null);
				mDescriptionMoreButton.setChecked(false);
			}
			
			mOrangeWednesdays = cursor.getInt(cursor.getColumnIndex("orange"));
			// Only 1 turns the promotion on. Any other value only hides the SMS button and leaves
			// the section as laid out.
			if (mOrangeWednesdays == 1) {
				setOrangeWednesdaysVisibility(true);
				mButtonSms.setVisibility(View.VISIBLE); 
			} else {
				mButtonSms.setVisibility(View.GONE);
			}			
		}
	}
	
	/**
	 * Each column shows its icon when its string is exactly "1" and hides it otherwise. The
	 * mapping is airConditioning to mTag1, then buffet, cloakRoom, dolby, doubleSeats, forDeaf,
	 * forDisabled, parking, reservation and smokingRoom to mTag10.
	 */
	private void onCinemaTagsComplete(Cursor cursor) {
		
		if (cursor != null && cursor.moveToFirst()) {
			if ( cursor.getString(cursor.getColumnIndex ( "airConditioning" )).equals ("1") ){
				mTag1.setVisibility(View.VISIBLE);
				Log.v(TAG, "1");
			}
			else
				mTag1.setVisibility(View.GONE);
			if ( cursor.getString(cursor.getColumnIndex ( "buffet" )).equals ("1") ){
				mTag2.setVisibility(View.VISIBLE);
				Log.v(TAG, "2");
			}
			else
				mTag2.setVisibility(View.GONE);
			if ( cursor.getString(cursor.getColumnIndex ( "cloakRoom" )).equals ("1") ){
				mTag3.setVisibility(View.VISIBLE);
				Log.v(TAG, "3");
			} 
			else
				mTag3.setVisibility(View.GONE);
			if ( cursor.getString(cursor.getColumnIndex ( "dolby" )).equals ("1") ) {
				mTag4.setVisibility(View.VISIBLE);
				Log.v(TAG, "4");
			}
			else 
				 mTag4.setVisibility(View.GONE);
			if ( cursor.getString(cursor.getColumnIndex ( "doubleSeats" )).equals ("1") ) {
				mTag5.setVisibility(View.VISIBLE);
				Log.v(TAG, "5");
			}
			else 
				 mTag5.setVisibility(View.GONE);
			if ( cursor.getString(cursor.getColumnIndex ( "forDeaf" )).equals ("1") ) {
				mTag6.setVisibility(View.VISIBLE);
				Log.v(TAG, "6");
			}
			else
				 mTag6.setVisibility(View.GONE);
			if ( cursor.getString(cursor.getColumnIndex ( "forDisabled" )).equals ("1") ) {
				mTag7.setVisibility(View.VISIBLE);
				Log.v(TAG, "7");
			}
			else
				 mTag7.setVisibility(View.GONE);
			if ( cursor.getString(cursor.getColumnIndex ( "parking" )).equals ("1") ){
				mTag8.setVisibility(View.VISIBLE);
				Log.v(TAG, "8");
			}
			else
				 mTag8.setVisibility(View.GONE);
			if ( cursor.getString(cursor.getColumnIndex ( "reservation" )).equals ("1") ){
				mTag9.setVisibility(View.VISIBLE);
				Log.v(TAG, "9");
			}
			else
				 mTag9.setVisibility(View.GONE);
			if ( cursor.getString(cursor.getColumnIndex ( "smokingRoom" )).equals ("1") ){
				mTag10.setVisibility(View.VISIBLE);
				Log.v(TAG, "10");
			}
			else
				 mTag10.setVisibility(View.GONE);
		}
	}
	
	private void onCityQueryComplete(Cursor cursor) {
		if (cursor != null && cursor.moveToFirst()) {
			// Besides filling the label, the name is kept for the schedule screen's extras.
			mCityName = cursor.getString(cursor.getColumnIndex("name"));
			mCity.setText(mCityName);
		}
	}
	
	private String buildContactText(String phone, String email, String www) {
		StringBuilder sb = new StringBuilder();
		if (phone.length() > 0)
		{
			sb.append(getString(R.string.cinema_info_phone)).append("\t").append(phone);
		}
		if (email.length() > 0)
		{
			sb.append("\n").append(getString(R.string.cinema_info_email)).append("\t").append(email);
		}
		if (www.length() > 0)
		{
			sb.append("\n").append(getString(R.string.cinema_info_www)).append("\t\t").append(www);
		}
		return sb.toString();
	}
	
	/**
	 * The title, the text and the "more" row are all switched together. The two ternary forms give
	 * the same result.
	 */
	private void setContactVisibility(boolean visibility) {
		findViewById(R.id.cinema_info_contact_title).setVisibility(visibility ? View.VISIBLE : View.GONE);
		findViewById(R.id.cinema_info_contact_text).setVisibility(visibility ? View.VISIBLE : View.GONE);
		findViewById(R.id.cinema_info_contact_more).setVisibility(!visibility ? View.GONE : View.VISIBLE);
	}
	
	private void setDescriptionVisibility(boolean visibility) {
		findViewById(R.id.cinema_info_description_title).setVisibility(visibility ? View.VISIBLE : View.GONE);
		findViewById(R.id.cinema_info_description_text).setVisibility(visibility ? View.VISIBLE : View.GONE);
		findViewById(R.id.cinema_info_description_more).setVisibility(!visibility ? View.GONE : View.VISIBLE);
	}
	
	
	/**
	 * Showing the section also shows the promotion image and makes it open
	 * OrangeWednesdayActivity. Hiding it makes the image INVISIBLE, so it keeps its space, unlike
	 * the GONE views.
	 */
	private void setOrangeWednesdaysVisibility(boolean visibility) {
		findViewById(R.id.cinema_info_orange_wednesdays_title).setVisibility(visibility ? View.VISIBLE : View.GONE);
		findViewById(R.id.cinema_info_orange_wednesdays_text).setVisibility(visibility ? View.VISIBLE : View.GONE);
		findViewById(R.id.cinema_info_orange_wednesdays_more).setVisibility(visibility ? View.VISIBLE : View.GONE);
		if (visibility) {
			ImageView orangeWednesday = (ImageView) findViewById(R.id.cinema_info_orange);
			orangeWednesday.setVisibility(View.VISIBLE);
			orangeWednesday.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(getApplicationContext(), OrangeWednesdayActivity.class);
					startActivity(intent);
					
				}
				
			});
		}
		else
			findViewById(R.id.cinema_info_orange).setVisibility(View.INVISIBLE);
	}
	
	

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cinema_info_map:
				Intent intent = new Intent(this, FullScreenMaps.class);
				// Each value goes into its own array of length number_of_place, giving one entry
				// per place across all five arrays. Here there is a single entry holding this
				// cinema's coordinates and fixed label strings.
				int number_of_place =1;
				intent.putExtra("number_of_place", number_of_place);

				double[] latitudeTable = new double[number_of_place];
				double[] longitudeTable= new double[number_of_place];
				String[] messageContent= new String[number_of_place];
				String[] from= new String[number_of_place];
				String[] messageType= new String[number_of_place];
				for (int i =0; i<number_of_place; i++){
					Log.v(TAG, "dodanie do mapy: lat:"+mLatitude +"long:"+mLongitude);
					latitudeTable[i]=mLatitude;
					longitudeTable[i]=mLongitude;
					messageContent[i]="przykladowe kino";
					messageType[i]= "adres";
					from[i]="wiecej danych";
				}
				intent.putExtra("latitudeTable", latitudeTable);
				intent.putExtra("longitudeTable", longitudeTable);
				intent.putExtra("messageContent", messageContent);
				intent.putExtra("messageType", messageType);
				intent.putExtra("from", from);

				startActivity(intent);
				break;
			case R.id.cinema_info_schedule:
			// The schedule image and the promotion "more" row do the same thing. If the queries
			// have not returned yet, the name, the city and the flag are still at their defaults.
			case R.id.cinema_info_orange_wednesdays_more:
				Log.v(TAG, "cinemaScheduleOnClickListener, cinemaId=" + mCinemaId);
				startScheduleView(mCinemaId, mCinemaName, mCityName, mOrangeWednesdays);
				break;
			case R.id.cinema_info_description_more:
				// Switches between MAX_COUNT and MIN_COUNT lines and keeps the checked state of
				// the button in step with the flag.
				if (mDescriptionMinimized)
				{
					mDescriptionText.setMaxLines(MAX_COUNT);
					mDescriptionMinimized = false;
					mDescriptionMoreButton.setChecked(true);
				}
				else
				{
					mDescriptionText.setMaxLines(MIN_COUNT);
					mDescriptionMinimized = true;
					mDescriptionMoreButton.setChecked(false);
				}				
				break;
			case R.id.cinema_info_sms:
				Log.v(TAG, "wy\u015blij sms o tre\u015bci FILM na numer 241");
				

	        	// Nothing is sent here. Sending happens only if the user confirms with OK in
	        	// mSmsAlert.
	        	mSmsAlert.show();
	        	
				break;
		}
	}
	
	
	
	/**
	 * Registers a one-shot receiver for the SENT action, then sends a fixed text to a fixed number
	 * with a PendingIntent that broadcasts that action once the send attempt finishes.
	 */
	private void sendSms(){
		String SENT = "SMS_SENT";
	    String DELIVERED = "SMS_DELIVERED";

	    PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
	        new Intent(SENT), 0);

	    PendingIntent.getBroadcast(this, 0,
	        new Intent(DELIVERED), 0);

	    //---when the SMS has been sent---
	    registerReceiver(new BroadcastReceiver(){
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            // One result per SMS, so the receiver goes with it.
	            unregisterReceiver(this);
	            // This is the result code that SmsManager attached when it fired sentPI. The
	            // null-PDU and radio-off cases finish without a toast.
	            switch (getResultCode())
	            {
	                case Activity.RESULT_OK:
	                    Toast.makeText(getBaseContext(), getString(R.string.toast_sms_was_sent),
	                            Toast.LENGTH_SHORT).show();
	                    break;
	                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	                    Toast.makeText(getBaseContext(), getString(R.string.toast_sms_can_not_be_sent),
	                            Toast.LENGTH_SHORT).show();
	                    break;
	                case SmsManager.RESULT_ERROR_NO_SERVICE:
	                    Toast.makeText(getBaseContext(), getString(R.string.toast_service_not_available_no_SIM_card),
	                            Toast.LENGTH_SHORT).show();
	                    break;
	                case SmsManager.RESULT_ERROR_NULL_PDU:
	                    break;
	                case SmsManager.RESULT_ERROR_RADIO_OFF:
	                    break;
	            }
	        }
	    }, new IntentFilter(SENT));

	    SmsManager sms = SmsManager.getDefault();
	    // No delivery intent is passed, so only the sent result reaches the receiver above.
	    sms.sendTextMessage("241", null, "FILM", sentPI, null);  
	}
	
	/**
	 * Hands the cinema id, cinema name, city name and promotion flag to FilmsInCinemaActivity
	 * under the "_FICA" extra keys.
	 */
	private void startScheduleView(String cinemaId, String cinemaName, String cityName, int orangeWednesdays) {
		Log.d(TAG, "startScheduleView");
		Intent intent = new Intent();
		intent.setClass(mContext, FilmsInCinemaActivity.class);
		intent.putExtra("pl.wp.cinemabrowser.extra.CINEMA_ID_FICA", cinemaId);
		intent.putExtra("pl.wp.cinemabrowser.extra.CINEMA_NAME_FICA", cinemaName);
		intent.putExtra("pl.wp.cinemabrowser.extra.CINEMA_CITY_FICA",	cityName);
		intent.putExtra("pl.wp.cinemabrowser.extra.CINEMA_ORANGE_FICA", orangeWednesdays);
		// The launch goes through the application context rather than an Activity, and such a
		// launch needs FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}


	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The site and format ids are read from string resources and parsed with Integer.valueOf,
		// so a non-numeric resource makes the call throw NumberFormatException.
		wpBanner.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)), getString(R.string.ad_smart_banner_pageID), Integer.valueOf(getString(R.string.ad_smart_banner_formatID)));
		wpInter.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)), getString(R.string.ad_smart_interstitial_pageID), Integer.valueOf(getString(R.string.ad_smart_interstitial_formatID)));
		// Removing and re-adding the view around each load keeps the toaster as child 0 of
		// main_layout on every resume.
		ln.removeView(mToasterView.getView());
		mToasterView.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)), getString(R.string.ad_smart_toaster_pageID), 16571);
		ln.addView(mToasterView.getView(),0);
		
		// On every resume, sends LocationQueryService an ACTION_RUN intent carrying the command to
		// cancel its shutdown.
		Intent serviceIntent = new Intent(Intent.ACTION_RUN, null, this,LocationQueryService.class);
		serviceIntent.putExtra(LocationQueryService.EXTRA_COMMAND_STRING, LocationQueryService.COMMAND_CANCEL_SHUTDOWN);
		startService(serviceIntent);
	}
	
	/**
	 * Runs nothing in the background. It exists only so that onPostExecute checks the
	 * description's line count later on the main thread.
	 */
	private class SetVisibilityButtonMoreAsyncTask extends AsyncTask<Void, Void, Void>
	
	{
		
		@Override
		protected Void doInBackground(Void... params)
		
		{
			return null;
		}
		
		
		protected void onPostExecute(Void result)
		
		{
			super.onPostExecute(result);
			mDescriptionTextLineCount = mDescriptionText.getLineCount();
			Log.v(TAG,"mDescriptionTextLineCount= "+ mDescriptionTextLineCount);
			// For example, a description laid out over 8 lines shows the "more" button, while one
			// of 5 lines or fewer hides it.
			if (mDescriptionTextLineCount > MIN_COUNT)
			{
				mDescriptionMoreButton.setVisibility(View.VISIBLE);
			}
			else
				mDescriptionMoreButton.setVisibility(View.GONE);
		}
	}
}
