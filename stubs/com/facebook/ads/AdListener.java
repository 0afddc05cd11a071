/*
 * Stand-in for the Facebook Audience Network SDK (its POM needs play-services-ads, which is not
 * served here). There is no ad network: every load ends in the listener's error callback (no fill).
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
