package com.dalleria.signing;

import android.view.View;

/* Decrypt_Button: decrypts the sample file */
final class FileDecryptListener implements View.OnClickListener {

    private final MainActivity activity;

    FileDecryptListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.testFileDec();
    }
}
