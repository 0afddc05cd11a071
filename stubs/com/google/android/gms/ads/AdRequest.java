/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served here). There is no ad network:
 * every load ends in the listener's onAdFailedToLoad (no fill), so the app goes on as without ads.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Kept but never sent, whereas Google's requests pass keywords on for ad targeting.
     */
    final List<String> keywords;

    AdRequest(List<String> keywords) {
        this.keywords = keywords;
    }

    public static class Builder {
        private final List<String> keywords = new ArrayList<String>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(keywords);
        }
    }
}
