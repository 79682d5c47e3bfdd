// Stand-in for the outside scraping engine com.heenam.espider (not served anywhere): only the members the app calls.
package com.heenam.espider;

import android.content.Context;
import android.provider.Settings;

public class Engine {
    private static Engine instance;
    private final Context context;

    private Engine(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Engine getInstatnce(Context context) {
        if (instance == null) instance = new Engine(context);
        return instance;
    }

    public String getDeviceInfo(String name) {
        return "deviceUUID".equals(name) ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
    }
}
