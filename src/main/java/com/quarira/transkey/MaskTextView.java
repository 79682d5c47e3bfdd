package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/**
 * Mask text of a typed key of the text display mode, restored.
 */
class MaskTextView extends TextView {
    final TransKeyView transKeyView;

    MaskTextView(TransKeyView transKeyView, Context context) {
        super(context);
        this.transKeyView = transKeyView;
        setSingleLine(true);
    }
}
