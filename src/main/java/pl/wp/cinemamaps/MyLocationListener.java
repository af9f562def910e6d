package pl.wp.cinemamaps;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.maps.MapView;

/**
 * Location listener that keeps the map's overlay list in sync: the constructor adds every place
 * overlay, and each non-null fix rebuilds the list with a fresh self-position overlay, drawn with
 * the blue marker, followed by those places.
 */
public class MyLocationListener implements LocationListener {
	
	private MapView mapView;
	private InterestingLocations my_location;
	private InterestingLocations[] all_location;
	private Drawable marker2;
	
	
	public MyLocationListener(MapView mView, InterestingLocations[] allLocations, Drawable drawable)
	{
		mapView = mView;
		all_location = allLocations;
		
		for (int i=0;i< all_location.length; i++)
			mapView.getOverlays().add(all_location[i]);
		
		marker2 = drawable;
	}
	
	@Override
	public void onLocationChanged(Location loc) {
		if (loc != null) {
			// Clearing first keeps only one self-position overlay on the map; putting it before
			// the places makes it draw beneath them.
			mapView.getOverlays().clear();
			my_location = new InterestingLocations(marker2, loc.getLatitude(), loc.getLongitude());
		    mapView.getOverlays().add(my_location);
		    
		   for (int i=0;i< all_location.length; i++)
				mapView.getOverlays().add(all_location[i]);
		   
			mapView.invalidate();
		 }
	}

	@Override  
	public void onProviderDisabled(String provider) {
	}
	
	@Override
	public void onProviderEnabled(String provider) { 
	}  	
	
	@Override 
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{ 	 
	} 
	

}
