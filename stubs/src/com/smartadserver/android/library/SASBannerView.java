/* Stand-in for Smart AdServer (com.smartadserver), which can't be had: a banner ad view. */
package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;

import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerView extends SASAdView {
    public SASBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
