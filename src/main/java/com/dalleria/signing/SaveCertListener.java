package com.dalleria.signing;

import android.view.View;

/* CertificateSave_button: stores the sample certificate, key and PIN/bio data */
final class SaveCertListener implements View.OnClickListener {

    private final MainActivity activity;

    SaveCertListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.saveCertificates();
    }
}
