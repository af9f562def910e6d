/*
 * Turns a location fix into a city name that is shown in a TextView and stored in shared
 * preferences. When automatic geolocation is on, the city is also matched against the city table
 * to start a film update. Results from LocationQueryService arrive through the inner receiver
 * returned by getLocationReceiver, which passes fixes to setAddress. setAddress starts an
 * AsyncReverseGeocoder that reports back to this object's onReceiveResult. That method may then
 * issue a city query whose result reaches onQueryComplete, which either starts UpdateService for
 * the found city or resets the incurrentcity column of the films.
 */
package pl.wp.cinemabrowser.location;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import pl.wp.cinemabrowser.R;
import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.cinemabrowser.update.UpdateService;
import pl.wp.cinemabrowser.util.NotifyingAsyncQueryHandler;

public class AddressResolverTextViewSetter extends ResultReceiver implements NotifyingAsyncQueryHandler.AsyncQueryListener{

	public static final String TAG = "AddressTextSetter";
	/**
	 * The reference is weak, so a pending geocode does not hold the view. If the view is cleared,
	 * only the text update is skipped; preferences and queries still run.
	 */
	private WeakReference<TextView> mWeakTextViewReference;
	private Context mContext;
	private String mLocationType;
	private ResultReceiver mLocationReceiver;
	SharedPreferences defaultPrefs;
	
	public AddressResolverTextViewSetter(Context context, TextView adressTextView){
		// Handler() binds to the calling thread's Looper, so both this receiver and the inner one
		// deliver results on the thread that built this object, and that thread needs a Looper.
		super(new Handler());
		this.mContext = context;
		this.mWeakTextViewReference = new WeakReference<TextView>(adressTextView);
		this.mLocationReceiver = new NewLocationReceiver(new Handler());
		this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	public void setAddress(Location location){
		// Set before the geocoder starts so that onReceiveResult can label the city. A second call
		// before the first result arrives overwrites the label used for both results.
		this.mLocationType = getNetworkString(location);
		AsyncReverseGeocoder aGeocoder = new AsyncReverseGeocoder(mContext, this);
		aGeocoder.execute(location);
	}
	
	public void setUnknownAddress(){
	}
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {		
		super.onReceiveResult(resultCode, resultData);
		Log.e(TAG, "onReceiveResult: ");
		// RESULT_ERROR is ignored, which leaves the text view and the stored location unchanged.
		if(resultCode == AsyncReverseGeocoder.RESULT_OK){
			
			Address address = resultData.getParcelable(AsyncReverseGeocoder.EXTRA_RESULT_ADDRESS);
			if(address != null){
				TextView addressTextView = mWeakTextViewReference.get();
				String city = address.getLocality();
				if(city != null){
					if(addressTextView != null){
						addressTextView.setText(city + " " + mLocationType);
					}
					//if auto
					if(defaultPrefs.getBoolean(mContext.getString(R.string.key_geolocation_state), false)){
						// The geocoded city name is used as the lookup key for the city row. If
						// the name does not match a stored row, onQueryComplete takes its else
						// branch.
						NotifyingAsyncQueryHandler mHandler = new NotifyingAsyncQueryHandler(mContext.getContentResolver(), this);
						Log.e(TAG, "lokalizacja: " + city);
						Uri mCityUri = ScheduleContract.City.buildUriName(city);
						mHandler.startQuery(0, mCityUri, ScheduleContract.Projections.CITY);
					}
				}
				else{
					setUnknownAddress();
				}
				
				//update location in shared preferences
				SharedPreferences.Editor editor = defaultPrefs.edit();
				// Runs even when no locality was found, so a null city is stored under the
				// geolocation key.
				editor.putString(mContext.getString(R.string.key_geolocation), city);
				editor.commit();
			}
		}
	}

	private String getNetworkString(Location location){
		// Only the exact provider names "network" and "gps" get their own labels; any other
		// provider gets the unknown label.
		return location.getProvider().equals("network") ? mContext.getString(R.string.location_provider_bts) :
															 location.getProvider().equals("gps") ? mContext.getString(R.string.location_provider_gps) :
															 mContext.getString(R.string.location_provider_unknown);
	}
	
	public  ResultReceiver getLocationReceiver(){
		return mLocationReceiver;
	}
	
	private class NewLocationReceiver extends ResultReceiver {

		public NewLocationReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			if (resultCode == LocationQueryService.STATUS_NO_LOCATION) {
				//update location in shared preferences
				SharedPreferences.Editor editor = defaultPrefs.edit();
				editor.putString(mContext.getString(R.string.key_geolocation), mContext.getString(R.string.location_off));
				editor.commit();
				
				setUnknownAddress();
			} else if (resultCode == LocationQueryService.STATUS_HAS_LOCATION) {
				// A fix from the service is reverse-geocoded just like a direct setAddress call.
				Location location = resultData.getParcelable(LocationQueryService.EXTRA_LOCATION);
				AddressResolverTextViewSetter.this.setAddress(location);
			}
		}

	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// Only the first matching row is used, even if several cities share the name.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			String cityID = cursor.getString(cursor.getColumnIndex("id_city"));
			Log.e(TAG, "asdasd: " + cursor.getCount() + " asdasd: " + cursor.getString(cursor.getColumnIndex("name")) + " id: " + cityID);
			
			Intent filmsInCityIntent = new Intent("FILMS_IN_CITY", null, mContext,
					UpdateService.class);
			// The id is read as text and must parse as an int to fill the CITY_ID extra that
			// UpdateService receives with the FILMS_IN_CITY action.
			filmsInCityIntent.putExtra("CITY_ID", Integer.parseInt(cityID));
			mContext.startService(filmsInCityIntent);
			
		} else {
			// With no matching city, incurrentcity is set to "0" on the rows behind the film URI
			// with no selection, and observers of that URI are then notified.
			ContentValues values = new ContentValues();
			values.put("incurrentcity", "0");
			mContext.getContentResolver().update(ScheduleContract.Film.buildUri(), values, null, null);
			mContext.getContentResolver().notifyChange(ScheduleContract.Film.buildUri(), null);
		}
		cursor.close();
		
	}
	
	
}
