package com.dalleria.signing;

import android.app.AlertDialog;
import android.content.Context;

/* an alert with a title and a message */
final class AlertDialogBuilder {

    private final AlertDialog.Builder builder;

    AlertDialogBuilder(Context context, String title, String message) {
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    AlertDialog.Builder getAlertDialog() {
        return builder;
    }
}
