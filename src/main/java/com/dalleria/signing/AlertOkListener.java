package com.dalleria.signing;

import android.content.DialogInterface;

/* OK of the signing sample's alert: closes it */
final class AlertOkListener implements DialogInterface.OnClickListener {

    private final SignActivity activity;

    AlertOkListener(SignActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.dialog = null;
    }
}
