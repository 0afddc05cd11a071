/*
 * Stand-in for the Facebook Audience Network SDK (its POM needs play-services-ads, which is not
 * served here). There is no ad network: every load ends in the listener's error callback (no fill).
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.listener = adListener;
    }

    public void loadAd() {
        NoFill.report(this, listener);
    }

    /**
     * Always false here, while the real SDK reports true after a successful load.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
