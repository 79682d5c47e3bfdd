package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * OK of the alert telling that the number pad is disabled: closes it and goes back to the keypad.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    final TransKeyView transKeyView;

    CancelDialogListener(TransKeyView transKeyView) {
        this.transKeyView = transKeyView;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.transKeyView.TouchZoomUp();
    }
}
