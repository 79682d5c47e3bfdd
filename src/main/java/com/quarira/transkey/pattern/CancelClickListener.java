/*
 * Routes clicks on the attached view to TransKeyPatternActivity.onCancel, which cancels through
 * the action listener or finishes the activity.
 */
package com.quarira.transkey.pattern;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final TransKeyPatternActivity activity;

    CancelClickListener(TransKeyPatternActivity transKeyPatternActivity) {
        this.activity = transKeyPatternActivity;
    }

    public void onClick(View view) {
        this.activity.onCancel();
    }
}
