package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * The display the keypad is laid out on.
 */
public class DeviceInfo {
    private Context context;
    private DisplayMetrics metrics;
    private boolean portrait = true;

    /** Height of the status bar in pixels, the top the keypad's coordinates start below. */
    public int baseOffset;
    /** Diagonal of the screen in inches (above 6: a tablet). */
    public double screenSize;

    public DeviceInfo() {
    }

    public void load(Context context) {
        setContext(context);
        loadDisplayMetrics();
    }

    public void init(Context context) {
        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void update() {
        loadDisplayMetrics();
    }

    public void loadDisplayMetrics() {
        metrics = context.getResources().getDisplayMetrics();
        portrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        screenSize = Math.sqrt(width * width + height * height);
        int statusBarId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        baseOffset = statusBarId > 0 ? context.getResources().getDimensionPixelSize(statusBarId) : 0;
    }

    /** Tablets take the wide keypad layout. */
    public boolean useAlternateLayout() {
        return screenSize > 6;
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        return metrics.heightPixels;
    }

    public float getDensity() {
        return metrics.density;
    }

    public float getScaleFactor() {
        return metrics.scaledDensity;
    }

    public float getDpi() {
        return metrics.densityDpi;
    }

    public boolean isPortrait() {
        return portrait;
    }
}
