package com.dalleria.signing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Main-thread side of the sample's start-up: closes the progress dialog and shows the library state.
 */
final class UiHandler extends Handler {

    static final int MSG_INIT_DONE = 1;

    private final MainActivity activity;

    UiHandler(MainActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_INIT_DONE)
            return;
        if (activity.progressDialog != null && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        if (msg.arg1 < 0)
            Toast.makeText(activity, "RSKSW " + msg.arg1, Toast.LENGTH_SHORT).show();
    }
}
