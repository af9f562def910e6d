/*
 * Shows a SmartAd banner and falls back to AdMob when SmartAd fails, switching a wrapper view's
 * visibility and telling registered listeners. loadAd starts a SmartAd request, or an AdMob
 * request if there is no SmartAd view. The SDK callbacks only post messages to mHandler, and its
 * handleMessage changes visibility, notifies listeners and clears the loading flag. A SmartAd
 * failure posts MSG_LOAD_AD_MOB and an AdMob failure posts MSG_HIDE_ALL, so a chain of failures
 * ends with the wrapper hidden. release must be called last, because it drops every view
 * reference.
 */
package pl.wp.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.exception.SASPendingRequestException;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.LinkedList;

public class BannerAdWrapper {

    private static final String TAG = "BannerAdWrapper";

    /**
     * Message codes for mHandler; their values only need to be distinct from one another.
     */
    private static final int MSG_SHOW_SMART = 1, MSG_SHOW_ADMOB = 3,
            MSG_HIDE_ALL = 4, MSG_LOAD_AD_MOB = 6;

    private View mAdWrapper;
    private SASBannerView mSmartAdBanner;
    private AdView mAdMobBanner;

    /**
     * Passed as the master flag to the SmartAd request only; AdMob requests do not use it.
     */
    private boolean mIsMaster = true;
    /**
     * Set by loadAd. Cleared when a show or hide message is handled, or by release. It stays set
     * through MSG_LOAD_AD_MOB, because loading goes on with AdMob.
     */
    private boolean mAdIsLoading;

    private LinkedList<BannerAdListener> mAdListeners = new LinkedList<BannerAdListener>();

    public boolean isAdLoading() {
        return mAdIsLoading;
    }

    /**
     * A Handler built with no arguments runs handleMessage on the looper of the thread that
     * creates the wrapper, so view changes and listener calls happen there rather than inside SDK
     * callbacks.
     */
    private Handler mHandler = new Handler() {

        private static final String TAG = "BannerAdWrapper.mHandler";

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // After release mAdWrapper is null, so no listener is told, but the loading flag
                // is still cleared.
                case MSG_HIDE_ALL: {
                    if (mAdWrapper != null) {
                        mAdWrapper.setVisibility(View.GONE);
                        notifyAdHidden();
                    }
                    mAdIsLoading = false;
                    break;
                }
                case MSG_SHOW_SMART: {
                    if (mAdWrapper != null) {
                        mAdWrapper.setVisibility(View.VISIBLE);

                        if (mSmartAdBanner != null) {
                            mSmartAdBanner.setVisibility(View.VISIBLE);
                        }

                        if (mAdMobBanner != null) {
                            mAdMobBanner.setVisibility(View.GONE);
                        }

                        notifyAdShown(AdNetwork.SMART_AD);
                    }

                    mAdIsLoading = false;
                    break;
                }
                // If there is no AdMob view, loadAdMob posts MSG_HIDE_ALL. Listeners then get a
                // loading notice for AD_MOB followed by a hidden notice.
                case MSG_LOAD_AD_MOB: {
                    notifyAdLoading(AdNetwork.AD_MOB);
                    loadAdMob();
                    break;
                }
                case MSG_SHOW_ADMOB: {

                    if (mAdWrapper != null) {
                        mAdWrapper.setVisibility(View.VISIBLE);

                        if (mSmartAdBanner != null) {
                            mSmartAdBanner.setVisibility(View.GONE);
                        }

                        if (mAdMobBanner != null) {
                            mAdMobBanner.setVisibility(View.VISIBLE);
                        }

                        notifyAdShown(AdNetwork.AD_MOB);
                    }

                    mAdIsLoading = false;
                    break;
                }
            }
        }
    };

    /**
     * Package-private handler passed to every SmartAd loadAd call.
     */
    SASAdView.AdResponseHandler mSmartAdListener = new SASAdView.AdResponseHandler() {

        private static final String TAG = "BannerAdWrapper.mSmartAdListener";

        @Override
        public void adLoadingFailed(Exception e) {
            // SASPendingRequestException failures are ignored, so they start no AdMob fallback and
            // leave the loading flag set.
            if (!(e instanceof SASPendingRequestException)) {
                mHandler.sendEmptyMessage(MSG_LOAD_AD_MOB);
            }
        }

        @Override
        public void adLoadingCompleted(SASAdElement adElement) {
            mHandler.sendEmptyMessage(MSG_SHOW_SMART);
        }
    };

    /**
     * Only the receive and failure callbacks act; the others are empty.
     */
    AdListener mAdMobListener = new AdListener() {

        private static final String TAG = "BannerAdWrapper.mAdMobListener";

        @Override
        public void onReceiveAd(Ad ad) {
            mHandler.sendEmptyMessage(MSG_SHOW_ADMOB);
        }
        @Override
        public void onPresentScreen(Ad ad) {

        }

        @Override
        public void onLeaveApplication(Ad ad) {

        }

        @Override
        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
            mHandler.sendEmptyMessage(MSG_HIDE_ALL);
        }

        @Override
        public void onDismissScreen(Ad ad) {

        }
    };

    public BannerAdWrapper(Activity activity) {
        // The layout is inflated with no parent, so the caller must add getView() to its own
        // hierarchy.
        this(activity.getLayoutInflater().inflate(R.layout.ad_wrapper, null),
                R.id.BannerAdWrapper, R.id.WrappedSmartAdBanner,
                R.id.WrappedAdMobBanner);

        // An activity that implements BannerAdListener is registered automatically; any other
        // activity gets no listener.
        if (activity instanceof BannerAdListener) {
            addBannerAdListener((BannerAdListener) activity);
        }
    }

    public BannerAdWrapper(View root, int wrappedView_id,
                           int smartAdBanner_id, int adMobBanner_id) {
        // The wrapper view must exist under root, because the next lines call findViewById on it.
        // A missing banner id leaves that field null and turns that network off.
        mAdWrapper = root.findViewById(wrappedView_id);
        mAdMobBanner = (AdView) mAdWrapper.findViewById(adMobBanner_id);
        mSmartAdBanner = (SASBannerView) mAdWrapper
                .findViewById(smartAdBanner_id);

        if (mAdMobBanner == null) {
            Log.w(TAG, "AdBannerWrapper: Admob disabled");
        }

        if (mSmartAdBanner == null) {
            Log.w(TAG, "AdBannerWrapper: SmartAd disabled");
        } else
            SASAdView.setUseHashedAndroidId(true);

    }

    public BannerAdWrapper(View root, int wrappedView_id,
                           int smartAdBanner_id, int adMobBanner_id, boolean shouldShow) {
        this(root, wrappedView_id, smartAdBanner_id, adMobBanner_id);
        // shouldShow becomes the master flag passed to SmartAd requests.
        setMaster(shouldShow);
    }

    /**
     * Has an effect only when a SmartAd view exists.
     */
    public void setExpandPolicy(int policy) {

        if (mSmartAdBanner != null) {
            mSmartAdBanner.setExpandPolicy(policy);
        }
    }

    public void setMaster(boolean master) {
        mIsMaster = master;
    }

    /**
     * load ad banner
     *
     * @param siteId   site id
     * @param pageId   page id
     * @param formatId ad format id
     */
    public void loadAd(int siteId, String pageId, int formatId) {

        // The flag is set after loadSmartAd, so listeners notified during that call still see
        // isAdLoading() as false. Without either banner view nothing loads.
        loadSmartAd(siteId, pageId, formatId, "", mIsMaster);
        mAdIsLoading = mSmartAdBanner != null || mAdMobBanner != null;

    }

    /**
     * cleans up this wrapper
     * impl notes : call onDestroy from underlying ad views
     * <p/>
     * call in activity.onDestroy()
     *
     * @warn after calling this method this wrapper lose its references and is no longer usable
     */
    public void release() {
        // After release, every path in loadAd does nothing, and queued messages only clear the
        // loading flag.
        if (mSmartAdBanner != null) {
            mSmartAdBanner.onDestroy();
            mSmartAdBanner = null;
        }
        if (mAdMobBanner != null) {
            mAdMobBanner.stopLoading();
            mAdMobBanner.destroy();
            mAdMobBanner = null;
        }

        mAdIsLoading = false;

        mAdWrapper = null;
    }

    public View getView() {
        return mAdWrapper;
    }

    /**
     * Duplicates are kept and are notified twice. remove drops only the first matching entry.
     */
    public void addBannerAdListener(BannerAdListener l) {
        mAdListeners.add(l);
    }

    public void removeBannerAdListener(BannerAdListener l) {
        mAdListeners.remove(l);
    }

    /**
     * Changes only the SmartAd view's visibility; the wrapper, the AdMob view, the listeners and
     * the loading flag are left as they are.
     */
    public void hideSmartAdContent() {
        if (mSmartAdBanner != null)
            mSmartAdBanner.setVisibility(View.GONE);
    }

    public void showSmartAdContent() {
        if (mSmartAdBanner != null)
            mSmartAdBanner.setVisibility(View.VISIBLE);
    }

    /**
     * loadAd passes its formatId here as fallback, and always passes an empty url.
     */
    private void loadSmartAd(int wpId, String pageId, int fallback, String url,
                             boolean isMaster) {

        if (mSmartAdBanner != null) {
            notifyAdLoading(AdNetwork.SMART_AD);
            mSmartAdBanner.loadAd(wpId, pageId, fallback, isMaster, url,
                    mSmartAdListener);
        } else if (mAdMobBanner != null) {
            notifyAdLoading(AdNetwork.AD_MOB);
            loadAdMob();
        }
    }

    private void loadAdMob() {
        if (mAdMobBanner != null) {
            // A fresh AdRequest is built on each load, and the listener is set again before each
            // request.
            AdRequest request = new AdRequest();
            mAdMobBanner.setAdListener(mAdMobListener);
            mAdMobBanner.loadAd(request);
        } else {
            // No AdMob view means no fallback remains, so the wrapper is hidden through the
            // handler.
            mHandler.sendEmptyMessage(MSG_HIDE_ALL);
        }
    }

    /**
     * Listeners are called in the order they were added. Adding or removing a listener from inside
     * a callback would make the LinkedList iterator throw ConcurrentModificationException.
     */
    private void notifyAdLoading(AdNetwork network) {
        for (BannerAdListener l : mAdListeners) {
            l.onBannerAdLoading(network);
        }
    }

    private void notifyAdShown(AdNetwork network) {
        for (BannerAdListener l : mAdListeners) {
            l.onBannerAdShown(network);
        }
    }

    private void notifyAdHidden() {
        for (BannerAdListener l : mAdListeners) {
            l.onBannerAdHidden();
        }
    }
}
