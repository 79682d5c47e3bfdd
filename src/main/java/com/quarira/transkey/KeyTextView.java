package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/**
 * Mask text of the key just typed in the text display mode.
 */
class KeyTextView extends TextView {
    final TransKeyView transKeyView;

    KeyTextView(TransKeyView transKeyView, Context context) {
        super(context);
        this.transKeyView = transKeyView;
        setSingleLine(true);
    }
}
