/* Stand-in for Smart AdServer (com.smartadserver), which can't be had: a plain, empty view that
 * answers every load with "no ad" on the main thread. */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class SASAdView extends View {

    public interface AdResponseHandler {
        void adLoadingCompleted(com.smartadserver.android.library.model.SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent stateChangeEvent);
    }

    public static class StateChangeEvent {
        private final int mType;

        public StateChangeEvent(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SASAdView(Context context) {
        super(context);
    }

    public SASAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Holds no ad, so it takes no room unless given an exact size. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    public static void setUseHashedAndroidId(boolean use) {
    }

    public void setExpandPolicy(int policy) {
    }

    /** A view that never shows an ad never changes state, so no listener is ever called. */
    public void addStateChangeListener(OnStateChangeListener listener) {
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
            final AdResponseHandler handler) {
        // This stub always reports a failure on the main thread and makes no request, unlike Smart
        // AdServer, which fetches an ad for the given site, page and format.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) handler.adLoadingFailed(new Exception("No ad to deliver"));
            }
        });
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
