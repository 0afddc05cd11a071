/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served here). There is no ad network:
 * every load ends in the listener's onAdFailedToLoad (no fill), so the app goes on as without ads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
