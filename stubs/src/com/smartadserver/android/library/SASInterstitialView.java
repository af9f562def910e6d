/* Stand-in for Smart AdServer (com.smartadserver), which can't be had: an interstitial ad view. */
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {
    public SASInterstitialView(Context context) {
        super(context);
    }
}
