package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image of a typed key hidden behind the mask image.
 */
class AsteriskImageView extends ImageView {
    final TransKeyView transKeyView;

    AsteriskImageView(TransKeyView transKeyView, Context context) {
        super(context);
        this.transKeyView = transKeyView;
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }
}
