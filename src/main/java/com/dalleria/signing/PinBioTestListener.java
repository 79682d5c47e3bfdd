package com.dalleria.signing;

import android.view.View;

/* BioPinTest_button: checks the sample PIN against the stored PIN/bio certificate */
final class PinBioTestListener implements View.OnClickListener {

    private final MainActivity activity;

    PinBioTestListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.testPinBio();
    }
}
