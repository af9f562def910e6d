/*
 * Runs as a service that listens to GPS and network location updates, keeps the best fix, and
 * writes each cinema's distance from it into the content provider. onHandleIntent acts on command
 * codes from the intent. Start registers the listeners when the geolocation preference is on, stop
 * schedules a delayed stopSelf through shutdownHandler, cancel removes that pending stop, and
 * stop-now sends it at once. Every fix is forwarded to the caller's ResultReceiver. A better fix
 * also triggers a cinema query, and onCinemaQueryComplete turns that result into each row's
 * distance text. The provider flags trigger a STATUS_NO_LOCATION result when a provider goes down
 * while the other is already marked down.
 */
package pl.wp.cinemabrowser.location;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;

import pl.wp.cinemabrowser.R;
import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.cinemabrowser.util.NotifyingAsyncQueryHandler;

public class LocationQueryService extends ContinuousIntentService
		implements LocationListener, NotifyingAsyncQueryHandler.AsyncQueryListener {

	/**
	 * Key for the ResultReceiver parcelable that receives the STATUS_HAS_LOCATION and
	 * STATUS_NO_LOCATION results.
	 */
	public static final String EXTRA_LOCATION_RECEIVER =
			"pl.wp.cinemabrowser.extra.LOCATION_RECEIVER";
	public static final String DISTANCE_LOCATION_RECEIVER =
			"pl.wp.cinemabrowser.extra.DISTANCE_LOCATION_RECEIVER";
	public static final String EXTRA_COMMAND_STRING =
			"pl.wp.cinemabrowser.extra.COMMAND_STRING";
	public static final String EXTRA_LOCATION =
			"pl.wp.cinemabrowser.extra.LOCATION";

	// Receiver result codes
	public static final int STATUS_HAS_LOCATION = 1;
	public static final int STATUS_NO_LOCATION = 2;

	// Command codes
	public static final int COMMAND_START = 1;
	public static final int COMMAND_STOP = 2;
	public static final int COMMAND_UPDATE_DISTANCE = 3;
	public static final int COMMAND_CANCEL_SHUTDOWN = 4;
	public static final int COMMAND_STOP_NOW = 5;

	/**
	 * Delay in milliseconds before a COMMAND_STOP takes effect. Within it, COMMAND_CANCEL_SHUTDOWN
	 * or COMMAND_START removes the pending message.
	 */
	private static final long SHUTDOWN_TIMEOUT = 5000;
	private static final String TAG = "LocationQueryService";

	private SharedPreferences defaultPrefs;
	private LocationManager mLocationManager;
	private ResultReceiver mLocationReceiver;
	private Location mCurrentLocation;
	/**
	 * Both flags start true. STATUS_NO_LOCATION therefore needs a disabled or unavailable report
	 * for one provider while the other is already marked down.
	 */
	private boolean mGpsAvailable = true;
	private boolean mNetworkAvailable = true;
	/**
	 * Token for the cinema distance query, checked in onQueryComplete to route the result.
	 */
	int TOKEN_CINEMA_QUERY = 0;

	public LocationQueryService() {
		super("LocationQueryService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "onCreate");
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		this.defaultPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = defaultPrefs.edit();
		// Marks the stored location as loading until a geocoded city or the location-off text
		// replaces it.
		editor.putString(getString(R.string.key_geolocation),
				getString(R.string.location_loading));
		editor.commit();
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		// Unregisters the listener so that no location or provider callbacks arrive after the
		// service is destroyed.
		mLocationManager.removeUpdates(this);

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent, int startId) {

		// A missing command extra yields 0, which is handled like any unknown code.
		int command = intent.getIntExtra(EXTRA_COMMAND_STRING, 0);
		// COMMAND_UPDATE_DISTANCE only rewrites the distances from the best fix so far; it keeps
		// the receiver and the location updates.
		if (command == COMMAND_UPDATE_DISTANCE) {
			if (mCurrentLocation != null) {
				updateDistance(mCurrentLocation);
			}
			return;
		}
		// Replaced on every other intent; an intent without the extra sets it to null, and later
		// fixes are then not reported.
		mLocationReceiver = intent.getParcelableExtra(EXTRA_LOCATION_RECEIVER);

		// Every other command first drops existing listeners, and only COMMAND_START registers
		// them again. Stop commands and unknown codes therefore leave updates off.
		mLocationManager.removeUpdates(this);

		switch (command) {
		case COMMAND_START:
			// Cancels a delayed shutdown, so a start within SHUTDOWN_TIMEOUT of a stop keeps the
			// service running.
			shutdownHandler.removeMessages(COMMAND_STOP);
			if (defaultPrefs.getBoolean(getString(R.string.key_geolocation_state),
					false)) {
				// The platform is given 300000 ms (five minutes) and 300 m as the minimum interval
				// and distance between updates. Both providers use these limits and feed the same
				// onLocationChanged.
				long minTime = 5 * 60 * 1000;
				long minDistance = 300;
				// When the preference is off, nothing is registered, so no fixes or provider
				// callbacks arrive until a later start with the preference on.
				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, minTime, minDistance,
						this);
				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, minTime, minDistance,
						this);
			}
			break;
		case COMMAND_STOP:
			Log.i(TAG, "Initiating shutdown");
			Message msg = new Message();
			// what must equal COMMAND_STOP, the only code shutdownHandler acts on.
			// stopSelf(startId) stops the service only if no later start request arrived.
			msg.what = COMMAND_STOP;
			Bundle b = new Bundle();
			b.putInt("startId", startId);
			msg.setData(b);
			shutdownHandler.sendMessageDelayed(msg, SHUTDOWN_TIMEOUT);
			break;
		case COMMAND_CANCEL_SHUTDOWN:
			shutdownHandler.removeMessages(COMMAND_STOP);
			break;
		case COMMAND_STOP_NOW:
			// Builds the same message as COMMAND_STOP but sends it without the delay.
			Message msg2 = new Message();
			msg2.what = COMMAND_STOP;
			Bundle b2 = new Bundle();
			b2.putInt("startId", startId);
			msg2.setData(b2);
			shutdownHandler.sendMessage(msg2);
			break;
		default:
			break;
		}

	}

	/**
	 * Bound to the Looper of the thread that constructs the service, so handleMessage runs on that
	 * thread.
	 */
	private Handler shutdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMAND_STOP:
				// The start id saved when the stop command was handled, not the id of any later
				// request.
				int startId = msg.getData().getInt("startId");
				Log.i(TAG, "Shutting down");
				LocationQueryService.this.stopSelf(startId);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onLocationChanged(Location location) {
		// The best fix is kept for distance calculation, and a better one rewrites the cinemas'
		// distances; every fix, better or not, is forwarded to the receiver.
		if (LocationComparator.isBetterLocation(location, mCurrentLocation)) {
			mCurrentLocation = location;
			updateDistance(location);
		}
		if (mLocationReceiver != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable(EXTRA_LOCATION, location);
			mLocationReceiver.send(STATUS_HAS_LOCATION, bundle);
		}

	}

	/**
	 * Distances are later computed from mCurrentLocation rather than from this argument, so
	 * callers set that field before calling.
	 */
	private void updateDistance(Location location) {
		Uri mCinemaUri = ScheduleContract.Cinema.buildUri();
		NotifyingAsyncQueryHandler mHandler = new NotifyingAsyncQueryHandler(
				getContentResolver(), this);
		// Queries every cinema row with the distance projection. The result comes back through
		// onQueryComplete with TOKEN_CINEMA_QUERY.
		mHandler.startQuery(TOKEN_CINEMA_QUERY, mCinemaUri,
				ScheduleContract.Projections.CINEMA_DISTANCE);
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.e(TAG, "Provider: " + provider);
		// Each disabled provider clears its own flag. The no-location result goes out only when
		// the other provider's flag is already false.
		if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
			mNetworkAvailable = false;
			if (!mGpsAvailable) {
				handleUnknownLocation();
			}
		} else if (provider.equals(LocationManager.GPS_PROVIDER)) {
			mGpsAvailable = false;
			if (!mNetworkAvailable) {
				handleUnknownLocation();
			}
		}

	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.e(TAG, "Provider: " + provider);
		if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
			// Enabling a provider only restores its flag; nothing is sent to the receiver until a
			// fix arrives.
			mNetworkAvailable = true;
		} else if (provider.equals(LocationManager.GPS_PROVIDER)) {
			mGpsAvailable = true;
		}

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE are handled like a disabled provider, and
		// AVAILABLE like an enabled one. Other providers and status codes are ignored.
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				mGpsAvailable = false;
				if (!mNetworkAvailable) {
					handleUnknownLocation();
				}
				break;
			case LocationProvider.AVAILABLE:
				mGpsAvailable = true;
				break;
			default:
				break;
			}
		} else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				mNetworkAvailable = false;
				if (!mGpsAvailable) {
					handleUnknownLocation();
				}
				break;
			case LocationProvider.AVAILABLE:
				mNetworkAvailable = true;

				break;
			default:
				break;
			}
		}
	}

	private void handleUnknownLocation() {
		if (mLocationReceiver != null) {
			// Bundle.EMPTY is enough because the shown receiver reads only the result code for
			// this status.
			mLocationReceiver.send(STATUS_NO_LOCATION, Bundle.EMPTY);
		}
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (token == TOKEN_CINEMA_QUERY) {
			onCinemaQueryComplete(cookie, cursor);
		}
	}

	private void onCinemaQueryComplete(Object cookie, Cursor cursor) {
		// One Location object is reused for every row, and only its coordinates are reset. The
		// provider name is just a label here.
		final Location cinemaLocation = new Location(
				LocationManager.GPS_PROVIDER);
		// Check for valid cursor
		if (cursor != null && !cursor.isClosed()) {
			if (cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					// process list item
					ContentValues cv = new ContentValues();

					String id = cursor.getString(cursor
							.getColumnIndex("id"));
					double lat = cursor.getDouble(cursor
							.getColumnIndex("lat"));
					double lng = cursor.getDouble(cursor
							.getColumnIndex("long"));
					cinemaLocation.setLatitude(lat);
					cinemaLocation.setLongitude(lng);
					// The distance is truncated to whole metres before it is formatted.
					int distance = (int) mCurrentLocation.distanceTo(cinemaLocation);
					String sDistance;
					// Worked examples: 850 gives "850 m". For 2345, integer division gives 23, and
					// 23 / 10.0 gives "2.3 km". For 15600, integer division gives "15 km".
					if (distance < 1000) {
						sDistance = getString(R.string.distance) + " " + distance
								+ " m";
					} else if (distance < 10000) {
						sDistance = getString(R.string.distance)
								+ " "
								+ (Math.floor(distance / 100) / 10.0) + " km";
					} else {
						sDistance = getString(R.string.distance) + " "
								+ (distance / 1000) + " km";
					}

					cv.put("distance", sDistance);
					// Each cinema row is updated through its own id URI. A single notifyChange on
					// the cinema URI follows the loop.
					getContentResolver().update(
							ScheduleContract.Cinema.buildUri(id), cv, null, null);

					cursor.moveToNext();
				}

				getContentResolver().notifyChange(ScheduleContract.Cinema.buildUri(),
						null);
			}
			// The cursor is closed here. A null or already closed cursor skips all updates and the
			// notification.
			cursor.close();
		}

	}

}
