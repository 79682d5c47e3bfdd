package com.dalleria.signing;

import android.view.View;

import com.dalleria.ksw.RSKSWException;

/**
 * Runs the signing sample chosen by the screen's mode (0 PKCS#1, 1 detached CMS, 2 CMS with
 * signed attributes, 3 CMS from a hash) and reports through the activity's handler.
 */
final class SignClickListener implements View.OnClickListener {

    private final SignActivity activity;

    SignClickListener(SignActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (activity.mode) {
            case 1:
                activity.signDetachedAndLog();
                break;
            case 2:
                activity.signAndLogBase64();
                break;
            case 3:
                activity.signCmsAndLog();
                break;
            default:
                activity.signPkcs1AndLog();
            }
            activity.handler.obtainMessage(ActivityHandler.MSG_DONE, "OK").sendToTarget();
        } catch (RSKSWException e) {
            activity.handler.obtainMessage(ActivityHandler.MSG_FAILED, e.getMessage()).sendToTarget();
        } catch (RuntimeException e) {
            activity.handler.obtainMessage(ActivityHandler.MSG_FAILED, String.valueOf(e)).sendToTarget();
        }
    }
}
