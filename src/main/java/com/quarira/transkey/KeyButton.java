package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageButton;

/**
 * One key of a keypad: keyCode is the key index (0..) or a function code (negative).
 */
public class KeyButton extends ImageButton {
    public int keyCode;
    /** Column of the key in its row (0 and 10 are the edges). */
    public int column;
    /** Left of the key's balloon, in pixels. */
    public int popupLeft;
    public float keyWidth;

    public KeyButton(Context context, int keyCode) {
        super(context);
        this.keyCode = keyCode;
        setPadding(0, 0, 0, 0);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
