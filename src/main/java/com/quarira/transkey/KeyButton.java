package com.quarira.transkey;

import android.content.Context;

/**
 * One key of a keypad: keyCode is the key index (0..) or a function code (negative); a function key's word
 * comes from its code, a character key's is set with its character.
 */
public class KeyButton extends WordButton {
    public int keyCode;
    /** Column of the key in its row (0 and 10 are the edges). */
    public int column;
    /** Left of the key's balloon, in pixels. */
    public int popupLeft;
    public float keyWidth;

    public KeyButton(Context context, int keyCode) {
        super(context);
        this.keyCode = keyCode;
        this.word = functionWord(keyCode);
        setPadding(0, 0, 0, 0);
        setScaleType(ScaleType.FIT_CENTER);
    }

    private static String functionWord(int keyCode) {
        switch (keyCode) {
            case -1: return "Layout";
            case -2: return "!#1";
            case -3: return "abc";
            case -4: return "Space";
            case -5: return "Done";
            case -6: return "Shift";
            case -8: return "Del";
            case -10: return "Cancel";
            default: return null;
        }
    }
}
