/*
 * Reverse-geocodes one location off the main thread and reports either the first address or a
 * failure to a ResultReceiver. doInBackground makes up to three lookups and retries only after an
 * IOException. It sends RESULT_OK with the address under EXTRA_RESULT_ADDRESS, or RESULT_ERROR
 * with a text extra. send is called from the background thread, and the receiver's own Handler
 * decides where the result is handled.
 */
package pl.wp.cinemabrowser.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AsyncReverseGeocoder extends AsyncTask<Location, Void, Void> {
	public static final String TAG = "AsyncReverseGeocoder";
	public static final int RESULT_ERROR = 1;
	public static final int RESULT_OK = 2;
	public static final String EXTRA_RESULT_ADDRESS =
			"pl.wp.cinemabrowser.location.EXTRA_RESULT_ADDRESS";

	private Geocoder mGeocoder;
	private ResultReceiver mReceiver;
	
	public AsyncReverseGeocoder(Context context, ResultReceiver receiver){
		// Addresses are requested for the Polish locale, so the locality names come back in that
		// language.
		Locale locale = new Locale("pl", "PL");
		this.mGeocoder = new Geocoder(context, locale);
		this.mReceiver = receiver;
	}
	
	private List<Address> getFromLocation(Location location) throws IOException{
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		// Asks for at most one result, so the first element is the only candidate.
		return mGeocoder.getFromLocation(latitude, longitude, 1);
	}

	@Override
	protected Void doInBackground(Location... locations) {
		
		Address address = null;
		boolean errorOccured = true;
		// try 3 times
		for (int i = 0; i < 3; i++) {
			try {
				// Only the first location passed to execute is geocoded.
				List<Address> addresses = getFromLocation(locations[0]);
				if (addresses != null && !addresses.isEmpty()) {
					address = addresses.get(0);
					errorOccured = false;
				}
				// A null or empty result also leaves the loop. Only an IOException leads to
				// another try, so "no address" is reported as RESULT_ERROR at once, and three
				// IOExceptions in a row end the same way.
				break;
			} catch (IOException e) {
				Log.w(TAG, "Failed try:" + i);
			}
		}
		// Handle case where no address was found.
		if (errorOccured) {
			Bundle returnBundle = new Bundle();
			returnBundle.putString(Intent.EXTRA_TEXT, "Can't obtain location");
			mReceiver.send(RESULT_ERROR, returnBundle);
		} else {

			Bundle returnBundle = new Bundle();
			returnBundle.putParcelable(EXTRA_RESULT_ADDRESS, address);
			mReceiver.send(RESULT_OK, returnBundle);
		}
		
		return null;
	}

}
