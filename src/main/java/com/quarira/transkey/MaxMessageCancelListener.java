package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * OK of the alert telling that the input is at its maximum: closes it and goes back to the keypad.
 */
class MaxMessageCancelListener implements DialogInterface.OnClickListener {
    final TransKeyView transKeyView;

    MaxMessageCancelListener(TransKeyView transKeyView) {
        this.transKeyView = transKeyView;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.transKeyView.TouchZoomUp();
    }
}
