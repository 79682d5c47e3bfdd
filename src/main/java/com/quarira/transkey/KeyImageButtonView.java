package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image of the key just typed, in the typed-key strip.
 */
class KeyImageButtonView extends ImageView {
    final TransKeyView transKeyView;

    KeyImageButtonView(TransKeyView transKeyView, Context context) {
        super(context);
        this.transKeyView = transKeyView;
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }
}
