/*
 * Stand-in for the Facebook Audience Network SDK (its POM needs play-services-ads, which is not
 * served here). There is no ad network: every load ends in the listener's error callback (no fill).
 */
package com.facebook.ads;

public class NativeAdView {
    public enum Type {
        HEIGHT_100, HEIGHT_120, HEIGHT_300, HEIGHT_400
    }
}
