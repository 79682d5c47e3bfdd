package com.dalleria.signing;

import com.dalleria.ksw.RSKSWCertManager;

/**
 * Loads the library and the certificate store off the main thread, then reports to the UI handler.
 */
final class InitTask implements Runnable {

    private final MainActivity activity;

    InitTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int state = RSKSWCertManager.getLibraryState(activity.getApplicationContext());
        activity.uiHandler.obtainMessage(UiHandler.MSG_INIT_DONE, state, 0).sendToTarget();
    }
}
