package com.quarira.transkey;

import android.content.Context;

/**
 * A key of the dialog and pop-over grids, with the bounds its touches are matched against.
 */
public class KeypadButton extends KeyButton {
    /** The key's character (keyId and keyIndex are one value under two names). */
    public int keyId;
    public int keyIndex;
    public int keyLeft;
    public int keyRight;
    public int keyTop;
    public int keyBottom;

    public KeypadButton(Context context, int keyCode) {
        super(context, keyCode);
    }

    public void setInfo(int keyValue, int left, int top, int width, int height, int row, int col, String imageName) {
        keyId = keyValue;
        keyIndex = keyValue;
        keyLeft = left;
        keyTop = top;
        keyRight = left + width;
        keyBottom = top + height;
        keyWidth = width;
        column = col;
        popupLeft = left;
    }
}
