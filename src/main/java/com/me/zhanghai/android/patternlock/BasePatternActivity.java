package com.me.zhanghai.android.patternlock;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarira.transkey.pattern.TransKeyPatternView;

/**
 * Screen of a pattern entry: a message, the pattern view and a cancel button over a background.
 */
public class BasePatternActivity extends Activity {
    /** The pattern view. */
    protected TransKeyPatternView H;
    /** The cancel button. */
    protected View D;
    /** The message. */
    protected TextView j;
    /** The background. */
    protected View a_3;
    protected Context E;
    /** Minimum number of cells. */
    protected int A = 4;
    /** Message text. */
    protected CharSequence B;
    /** The animated background (an animation-list drawable). */
    protected int C;
    /** Message text colour. */
    protected int I;
    /** Delay before a wrong pattern is cleared, in milliseconds. */
    protected int K = 700;
    /** Window flags added while the screen shows (e.g. FLAG_SECURE). */
    protected int i;
    /** Window flags cleared while the screen shows. */
    protected int h_2;

    private final Runnable clearPatternRunnable = new ClearPatternTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        E = this;
        Resources resources = getResources();
        String packageName = getPackageName();
        setContentView(resources.getIdentifier("transkey_pattern", "layout", packageName));
        j = (TextView) findViewById(resources.getIdentifier("transkey_pattern_message", "id", packageName));
        H = (TransKeyPatternView) findViewById(resources.getIdentifier("transkey_pattern_view", "id", packageName));
        D = findViewById(resources.getIdentifier("transkey_pattern_cancel", "id", packageName));
        a_3 = findViewById(resources.getIdentifier("transkey_pattern_background", "id", packageName));
        C = resources.getIdentifier("transkey_pattern_anim", "drawable", packageName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(i);
        getWindow().clearFlags(h_2);
    }

    /** Shows the stage: a pattern too short shows as wrong and is cleared after K milliseconds. */
    protected void updateStage(Stage stage) {
        if (stage == Stage.DrawTooShort) {
            H.setDisplayMode(PatternView.DisplayMode.Wrong);
            removeClearPatternRunnable();
            H.postDelayed(clearPatternRunnable, K);
        }
        j.setText(B);
    }

    protected void removeClearPatternRunnable() {
        H.removeCallbacks(clearPatternRunnable);
    }
}
