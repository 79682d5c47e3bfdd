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
    protected TransKeyPatternView patternView;
    /** The cancel button. */
    protected View cancelButton;
    /** The message. */
    protected TextView messageText;
    /** The background. */
    protected View background;
    protected Context context;
    /** Minimum number of cells. */
    protected int minPatternSize = 4;
    /** Message text. */
    protected CharSequence message;
    /** The animated background (an animation-list drawable). */
    protected int animatedBackgroundId;
    /** Message text colour. */
    protected int messageTextColor;
    /** Delay before a wrong pattern is cleared, in milliseconds. */
    protected int clearPatternDelay = 700;
    /** Window flags added while the screen shows (e.g. FLAG_SECURE). */
    protected int windowFlags;
    /** Window flags cleared while the screen shows. */
    protected int clearedWindowFlags;

    private final Runnable clearPatternRunnable = new ClearPatternTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Resources resources = getResources();
        String packageName = getPackageName();
        setContentView(resources.getIdentifier("transkey_pattern", "layout", packageName));
        messageText = (TextView) findViewById(resources.getIdentifier("transkey_pattern_message", "id", packageName));
        patternView = (TransKeyPatternView) findViewById(resources.getIdentifier("transkey_pattern_view", "id", packageName));
        cancelButton = findViewById(resources.getIdentifier("transkey_pattern_cancel", "id", packageName));
        background = findViewById(resources.getIdentifier("transkey_pattern_background", "id", packageName));
        animatedBackgroundId = resources.getIdentifier("transkey_pattern_anim", "drawable", packageName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(windowFlags);
        getWindow().clearFlags(clearedWindowFlags);
    }

    /** Shows the stage: a pattern too short shows as wrong and is cleared after clearPatternDelay milliseconds. */
    protected void updateStage(Stage stage) {
        if (stage == Stage.DrawTooShort) {
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            removeClearPatternRunnable();
            patternView.postDelayed(clearPatternRunnable, clearPatternDelay);
        }
        messageText.setText(message);
    }

    protected void removeClearPatternRunnable() {
        patternView.removeCallbacks(clearPatternRunnable);
    }
}
