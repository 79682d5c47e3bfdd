// Stand-in for Firebase Analytics (firebase-analytics is not served): there is no analytics backend here, so each
// event is written to the log under the tag "FA" with its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(name);
        for (String key : params.keySet()) line.append(' ').append(key).append('=').append(params.get(key));
        Log.i("FA", line.toString());
    }
}
