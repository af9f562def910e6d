/*
 * Wraps an ad toaster view in a banner ad wrapper, either inflated for an activity or supplied by
 * the caller.
 */
package pl.wp.ads;

import android.app.Activity;
import android.view.View;

public class ToasterAdWrapper extends BannerAdWrapper {
	public ToasterAdWrapper(Activity context) {
		this(context.getLayoutInflater().inflate(R.layout.ad_toaster_wrapper, null),
				R.id.ToasterAdWrapper, R.id.WrappedSmartAdToaster);
		// The activity is registered as a listener only if it implements BannerAdListener.
		if (context instanceof BannerAdListener)
			addBannerAdListener((BannerAdListener) context);
	}
	
	public ToasterAdWrapper(View view, int wrapperId, int smartAdId) {
		// Ad forcing defaults to off.
		this(view, wrapperId, smartAdId, false);
	}
	
	public ToasterAdWrapper(View view, int wrapperId, int smartAdId, boolean forceShowAd) {
		super(view, wrapperId, smartAdId, 0, forceShowAd);		
	}
}
