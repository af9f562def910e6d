package pl.wp.cinemabrowser.location;

import android.location.Location;

public class LocationComparator {
	
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/**
	 * 
	 * @return if newFix is better than currentBestFix
	 */
	static boolean isBetterLocation(Location newFix, Location currentBestFix) {
		
		boolean isBetter = false;
		
	    if (currentBestFix == null) {
	        // A new location is always better than no location
	    	isBetter = true;
	    }else{
			// Check whether the new location fix is newer or older
		    long timeDelta = newFix.getTime() - currentBestFix.getTime();
		    // Fixes more than two minutes apart are decided by age alone, whatever their accuracy.
		    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		    boolean isNewer = timeDelta > 0;
		    
		    if(isSignificantlyNewer){
		        // If it's been more than two minutes since the current location, use the new location
		        // because the user has likely moved
		    	isBetter = true;
		    }else if(isSignificantlyOlder){
		        // If the new location is more than two minutes older, it must be worse
		    	isBetter = false;
		    }else{
			    // Check whether the new location fix is more or less accurate
			    int accuracyDelta = (int) (newFix.getAccuracy() - currentBestFix.getAccuracy());
			    // The cast truncates, e.g. 250.7 - 50.2 = 200.5 becomes 200, which does not count
			    // as significantly less accurate.
			    boolean isLessAccurate = accuracyDelta > 0;
			    boolean isMoreAccurate = accuracyDelta < 0;
			    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	
			    // Check if the old and new location are from the same provider
			    boolean isFromSameProvider = isSameProvider(newFix.getProvider(),
			              currentBestFix.getProvider());
			    
		    	// Within the two-minute window, a more accurate fix wins even if older. An equally
		    	// accurate newer fix wins. A newer fix up to 200 m worse wins only from the same
		    	// provider.
		    	if(isMoreAccurate){
		    		isBetter = true;
		    	}else if (isNewer && !isLessAccurate) {
		            isBetter = true;
		        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
		            isBetter = true;
		        }
		    }
		}
	    return isBetter;
	}
	
	/** Checks whether two providers are the same */
	private static boolean isSameProvider(String provider1, String provider2) {
	    // Two null providers count as the same.
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
}
