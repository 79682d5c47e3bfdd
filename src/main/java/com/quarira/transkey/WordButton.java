package com.quarira.transkey;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button with its word drawn over its image, as the key and button images here are stand-ins that
 * carry no letters. In a layout the word is its android:text.
 */
public class WordButton extends ImageButton {
    public String word;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordButton(Context context) {
        super(context);
    }

    public WordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray values = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
        word = values.getString(0);
        values.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (word == null) {
            return;
        }
        // as large as 0.4 of the height, as narrow as 0.9 of the width
        paint.setTextSize(getHeight() * 0.4f);
        paint.setTextSize(Math.min(paint.getTextSize(), paint.getTextSize() * getWidth() * 0.9f / paint.measureText(word)));
        canvas.drawText(word, (getWidth() - paint.measureText(word)) / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
