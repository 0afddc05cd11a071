/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served here). There is no ad network:
 * every load ends in the listener's onAdFailedToLoad (no fill), so the app goes on as without ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;
    private boolean loading;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.listener = adListener;
    }

    /** Ends, on the main thread, in onAdFailedToLoad(ERROR_CODE_NO_FILL). */
    public void loadAd(AdRequest request) {
        // Google's AdView throws IllegalStateException when the ad size or ad unit id is unset,
        // but this stub checks neither.
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
