// Stand-in for the Google Analytics tracker (an outside service that is not rebuilt here): the
// calls GameActivity makes, each doing nothing and recording nothing.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, Context context) {
    }

    public void trackPageView(String page) {
    }

    public void dispatch() {
    }

    public void stopSession() {
    }
}
