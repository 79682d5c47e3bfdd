package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image of a key typed, in the typed-key strip.
 */
class KeyImageView extends ImageView {
    final TransKeyView transKeyView;

    KeyImageView(TransKeyView transKeyView, Context context) {
        super(context);
        this.transKeyView = transKeyView;
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }
}
