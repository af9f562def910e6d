/*
 * Shows a full-screen map of places passed in the launching intent, plus the device's own GPS
 * position. onCreate reads parallel latitude, longitude and text arrays from the extras and builds
 * one InterestingLocations overlay per place with the red marker. It centres on the last place and
 * registers a MyLocationListener, which puts those overlays on the map and adds a blue
 * self-position overlay on each fix. The options menu then switches the map between street,
 * traffic and satellite rendering.
 */
package pl.wp.cinemamaps;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

import pl.wp.ads.R;

public class  FullScreenMaps  extends MapActivity {
	
	private final static String TAG = "FullScreenMaps";
	
	private MapView mapView;
	private LocationManager lm;
	private Drawable marker, marker2;
	private InterestingLocations my_location;
	/**
	 * Menu group for every item added in onCreateOptionsMenu; the IDs below are the values that
	 * onOptionsItemSelected switches on.
	 */
	private int GROUP_ID = Menu.FIRST;
	private final int streetView = 1;
    private final int trafficView = 2;
    private final int satelliteView = 3;
    private final int addToFavourites = 4;
    private String name;
    private String typeOfMarker;
    private String messageContent[];
    private String []Name;
    private String []Address;
    private String []from;
    private String messageType[];
    private String []Code;
    private String []Telephone;
    private int display_all=1;
    private int number_of_place;
    private Drawable []markers;
    private double latitude[];
    private double longitude[];
    private InterestingLocations location[];
    private double latitudeLannion = 48.757006;
    private double longitudeLannion = -3.45321;
    
    @Override
    public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.maps);
		 
		mapView = (MapView) findViewById(R.id.mapview);
        mapView.displayZoomControls(true);
        mapView.setClickable(true); 
         
        // Raises the zoom to at least 16 but never lowers a deeper starting zoom.
        if(mapView.getZoomLevel() < 16)
        	mapView.getController().setZoom(16);
         
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The last known GPS fix; it is null when the provider has never produced one.
        Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
         
        marker = getResources().getDrawable(R.drawable.marker_red);
        // A Drawable needs bounds before it can be drawn; this gives the marker its intrinsic size
        // with its origin at the top-left.
        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
         
        marker2 = getResources().getDrawable(R.drawable.marker_blue);
        marker2.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
 
        Bundle extras = getIntent().getExtras();
		if(extras !=null)
	    {
			// The extras must hold each array with at least number_of_place entries, because the
			// loop below indexes all of them up to that count.
			number_of_place = extras.getInt("number_of_place");
	 		System.out.println("liczba elementow:"+number_of_place);
	 		latitude =  new double[number_of_place];
			longitude =  new double[number_of_place];
			
			latitude = extras.getDoubleArray("latitudeTable");
			longitude = extras.getDoubleArray("longitudeTable");
			
			from = new String[number_of_place];
			messageContent = new String[number_of_place];
			messageType = new String[number_of_place];
	 		messageContent = extras.getStringArray("messageContent");
	 		messageType = extras.getStringArray("messageType");
			from = extras.getStringArray("from");
						
			location = new InterestingLocations[number_of_place];
			
		if(location != null)
	     for(int i=0; i<number_of_place; i++)
		{
	     Log.v(TAG, "dodanie do mapy takich POI latitude:"+latitude[i]+" longitude:"+longitude[i]);
		 location[i] = new InterestingLocations(marker, latitude[i], longitude[i]);
		 // The place's message content is passed as the name, its type as the address and its
		 // sender as the postal-code line (so it gets shortened), with an empty phone line.
		 location[i].setText(messageContent[i], messageType[i], from[i], "");
	    }
		  // getGeoPoint returns the overlay's single point whatever index is passed, so this
		  // centres on the last place in the arrays.
		  if(location.length != 0)
		  mapView.getController().setCenter(location[location.length-1].getGeoPoint(0));
	    }
		// Without extras the location array stays null, so no animation happens and no location
		// listener is registered.
		if(location != null && location.length != 0)
		{	
			mapView.getController().animateTo(location[location.length-1].getGeoPoint(0));
			
			// The listener adds the place overlays and, on each fix, the user's own position.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, new MyLocationListener(mapView, location, marker2));
		}
		if(loc == null)
		{
			 System.out.println("ustawiam parametry");
		  	 Location loc1 = new Location(LocationManager.GPS_PROVIDER);
		     loc1.setLatitude(latitudeLannion);
		     loc1.setLongitude(longitudeLannion);
		}
			 
		mapView.invalidate();
    }
    
    /**
     * MapActivity requires this override; returning true reports that route information is
     * displayed.
     */
    protected boolean isRouteDisplayed() {
    	
        return true;
    }
    @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       super.onCreateOptionsMenu(menu);
       // Only three of the four view IDs get menu items; addToFavourites is never added.
       menu.add(GROUP_ID, satelliteView , Menu.NONE, "satelita");
       menu.add(GROUP_ID, streetView, Menu.NONE, "ulice");
       menu.add(GROUP_ID, trafficView, Menu.NONE, "ruch");
       return true;
   }
   
   /**
    * Each case sets both the satellite and traffic flags so that exactly one mode is active;
    * unknown IDs are still reported as handled.
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      
       switch (item.getItemId()) {
	       case streetView:
	           mapView.setSatellite(false);
	           mapView.setTraffic(false);
	           return true;
           case trafficView:mapView.setSatellite(false);
	           mapView.setTraffic(true);
	           return true;
           case satelliteView:
	           mapView.setSatellite(true);
	           mapView.setTraffic(false);
	           return true;
           default: return true;
       }
   }
  
   
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
     super.onConfigurationChanged(newConfig);
   }
   
   /**
    * Only replaces this field; overlays already built in onCreate keep the drawable they were
    * given.
    */
   public void setMarkerView(Drawable drawable) {
		
		this.marker = drawable;
    }
}
