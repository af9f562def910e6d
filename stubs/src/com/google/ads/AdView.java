/* Stand-in for AdMob (com.google.ads), which can't be had: a plain, empty view that answers every
 * request with "no ad" (NO_FILL) on the main thread. */
package com.google.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Holds no ad, so it takes no room unless given an exact size. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * This always reports NO_FILL on the main looper without any network request, unlike AdMob,
     * which fetches an ad and calls onReceiveAd when one arrives.
     */
    public void loadAd(AdRequest request) {
        final AdListener listener = mListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
            }
        });
    }

    public void stopLoading() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        mListener = null;
    }
}
