/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served here). There is no ad network:
 * every load ends in the listener's onAdFailedToLoad (no fill), so the app goes on as without ads.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Fixed height of 50, whereas Google's SMART_BANNER reports auto height as -2.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
