package com.dalleria.signing;

import android.view.View;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLog;

import java.util.ArrayList;

/* PinBio_button: logs the stored certificates and whether each is a PIN/bio certificate */
final class LogListener implements View.OnClickListener {

    private final MainActivity activity;

    LogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RSKSWCertManager manager = RSKSWCertManager.getInstance(activity.getApplicationContext());
        if (manager == null) {
            RSKSWLog.e(MainActivity.LOG_TAG, "state " + RSKSWCertManager.getLibraryState(activity.getApplicationContext()));
            return;
        }
        try {
            ArrayList certs = manager.getArrCert();
            for (Object item : certs) {
                RSKSWCertificate cert = (RSKSWCertificate) item;
                RSKSWLog.i(MainActivity.LOG_TAG, cert.getSubjectDn() + " " + cert.getNotAfter() + " pinBio=" + cert.isBioPin());
            }
        } catch (RSKSWException e) {
            RSKSWLog.printStackTrace(e);
        }
    }
}
