package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * OK of the alert telling that the input is at its maximum (with a title): closes it and goes back to the keypad.
 */
class MaxMessageListener implements DialogInterface.OnClickListener {
    final TransKeyView transKeyView;

    MaxMessageListener(TransKeyView transKeyView) {
        this.transKeyView = transKeyView;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.transKeyView.TouchZoomUp();
    }
}
