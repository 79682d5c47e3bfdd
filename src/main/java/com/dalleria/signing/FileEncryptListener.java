package com.dalleria.signing;

import android.view.View;

/* Encrypt_button: encrypts the sample file */
final class FileEncryptListener implements View.OnClickListener {

    private final MainActivity activity;

    FileEncryptListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.testFileEnc();
    }
}
