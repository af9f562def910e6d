/*
 * Wraps a SmartAd interstitial, caps how many load requests it sends, and passes the view's state
 * changes on to registered listeners. Below API level 8 no view is created, so loadAd, release and
 * every notification do nothing. SDK state events are mapped by type to expanded, default or
 * hidden notices, and a failed load also sends a hidden notice.
 */
package pl.wp.ads;

import android.content.Context;
import android.os.Build;

import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.LinkedList;

public class InterstitialAdWrapper {

	

	/**
	 * Counts only the requests actually sent and is never reset. With maxLoadCount 2, the third
	 * loadAd call sends nothing.
	 */
	private int loadCount;

	private int maxLoadCount;

	/**
	 * Defaults to false, unlike the banner wrapper, and is read on each loadAd.
	 */
	private boolean mIsMaster = false;

	private SASInterstitialView mInterstitialView;
	
	private LinkedList<InterstitialAdListener> mListeners = new LinkedList<InterstitialAdListener>();

	private static final String TAG = "InterstitialAd";

	/**
	 * Set only when the view is created; a load failure notifies listeners that the view is
	 * hidden.
	 */
	SASAdView.AdResponseHandler mResponseHandler;

	public InterstitialAdWrapper(Context context, int maxLoadCount) {
		/*
		 * Interstitials are only set up on API level 8 and above.
		 */

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

			SASAdView.setUseHashedAndroidId(true);
			mInterstitialView = new SASInterstitialView(context);
			this.maxLoadCount = maxLoadCount;

			mResponseHandler = new SASAdView.AdResponseHandler() {

				@Override
				public void adLoadingFailed(Exception exception) {
					notifyViewHidden();
				}

				@Override
				public void adLoadingCompleted(SASAdElement adElement) {

				}
			};
			mInterstitialView
					.addStateChangeListener(new SASAdView.OnStateChangeListener() {

						@Override
						public void onStateChanged(
								SASAdView.StateChangeEvent stateChangeEvent) {
							// Event types 0, 1 and 2 map to the expanded, default and hidden
							// notices; other types are ignored.
							switch (stateChangeEvent.getType()) {

							case 0: {
								notifyViewExpanded();
								break;
							}
							case 1: {
								notifyViewDefault();
								break;
							}
							case 2: {
								notifyViewHidden();
								break;
							}
							}

						}
					});
		}
	}

	/*
	 * No limit on the load count.
	 */
	public InterstitialAdWrapper(Context context) {

		this(context, Integer.MAX_VALUE);
	}

	public void setMaster(boolean master) {
		mIsMaster = master;
	}

	public void loadAd(int siteId, String pageId, int fallbackId) {

		// Nothing is sent once the cap is reached, after release, or when the view was never
		// created.
		if (mInterstitialView != null && loadCount < maxLoadCount) {
			mInterstitialView.loadAd(siteId, pageId, fallbackId, mIsMaster, "",
					mResponseHandler);
			loadCount++;
		}

	}

	/**
	 * Afterwards loadAd sends nothing, and notifications are dropped because the notify methods
	 * check the view.
	 */
	public void release() {
		if (mInterstitialView != null) {
			mInterstitialView.onDestroy();
			mInterstitialView = null;
		}
	}

	public void addListener(InterstitialAdListener l) {
		mListeners.add(l);
	}

	public void removeListener(InterstitialAdListener l) {
		mListeners.remove(l);
	}

	/**
	 * Each notify method skips its listeners once the view is gone or was never created.
	 */
	private void notifyViewDefault() {
		
		if (mInterstitialView != null) {

			for (InterstitialAdListener l : mListeners) {
				l.onViewDefault();
			}
		}
	}

	private void notifyViewExpanded() {
		if (mInterstitialView != null) {
			for (InterstitialAdListener l : mListeners) {
				l.onViewExpanded();
			}
		}
	}

	private void notifyViewHidden() {
		if (mInterstitialView != null) {
			for (InterstitialAdListener l : mListeners) {
				l.onViewHidden();
			}
		}
	}
}
