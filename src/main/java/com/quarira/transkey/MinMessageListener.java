package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * OK of the alert telling that the input is shorter than the minimum (with a title): closes it and goes back to the keypad.
 */
class MinMessageListener implements DialogInterface.OnClickListener {
    final TransKeyView transKeyView;

    MinMessageListener(TransKeyView transKeyView) {
        this.transKeyView = transKeyView;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.transKeyView.TouchZoomUp();
    }
}
