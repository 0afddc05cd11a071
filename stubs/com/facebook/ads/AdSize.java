/*
 * Stand-in for the Facebook Audience Network SDK (its POM needs play-services-ads, which is not
 * served here). There is no ad network: every load ends in the listener's error callback (no fill).
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
