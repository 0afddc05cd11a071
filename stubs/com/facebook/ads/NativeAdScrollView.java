/*
 * Stand-in for the Facebook Audience Network SDK (its POM needs play-services-ads, which is not
 * served here). There is no ad network: every load ends in the listener's error callback (no fill).
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class NativeAdScrollView extends LinearLayout {
    /**
     * Ignores manager and type and stays empty, whereas Facebook's view scrolls through the
     * manager's ads.
     */
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }
}
