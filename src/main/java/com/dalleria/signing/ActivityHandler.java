package com.dalleria.signing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread side of the signing sample: shows the result of a signing run.
 */
final class ActivityHandler extends Handler {

    static final int MSG_DONE = 1;
    static final int MSG_FAILED = 2;

    private final SignActivity activity;

    ActivityHandler(SignActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        String text = String.valueOf(msg.obj);
        activity.statusText.setText(text);
        if (msg.what == MSG_FAILED)
            activity.showDialog("", text);
    }
}
