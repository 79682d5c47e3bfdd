package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * OK of the alert telling that the input is shorter than the minimum: closes it and goes back to the keypad.
 */
class MinMessageCancelListener implements DialogInterface.OnClickListener {
    final TransKeyView transKeyView;

    MinMessageCancelListener(TransKeyView transKeyView) {
        this.transKeyView = transKeyView;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.transKeyView.TouchZoomUp();
    }
}
