package com.quarira.transkey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The cursor after the typed keys: a line, or its background image when useCustomImage.
 */
public class CursorView extends View {
    public boolean useCustomImage = false;

    private final Paint paint = new Paint();

    public CursorView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!useCustomImage) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
