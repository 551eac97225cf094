// Stand-in for Firebase Analytics: the analytics service is not rebuilt; nothing is recorded or sent.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        // Returns a new object on each call, unlike Firebase, which returns one shared instance.
        return new FirebaseAnalytics();
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    }
}
