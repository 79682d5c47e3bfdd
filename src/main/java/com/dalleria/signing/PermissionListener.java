package com.dalleria.signing;

import android.view.View;
import android.widget.Toast;

/* Permission_button: asks for the storage permissions the samples need */
final class PermissionListener implements View.OnClickListener {

    private final MainActivity activity;

    PermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.requestRequiredPermissions())
            Toast.makeText(activity, "granted", Toast.LENGTH_SHORT).show();
    }
}
