// Stand-in for the AppBrain ad service (an outside service that is not rebuilt here): it answers
// like a service that has no ad to show.
package com.appbrain;

import android.content.Context;

public class AppBrain {
    private static final AdService ADS = new AdService();

    public static void init(Context context) {
    }

    public static AdService getAds() {
        return ADS;
    }

    public static class AdService {

        /**
         * Returns whether an interstitial was shown: never.
         */
        public boolean maybeShowInterstitial(Context context) {
            return false;
        }
    }
}
