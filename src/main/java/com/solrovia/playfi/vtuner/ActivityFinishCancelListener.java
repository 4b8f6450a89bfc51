/*
 * Closes the automated-testing screen when its cancellation dialog is cancelled without a button
 * press, such as by the back key.
 */
package com.solrovia.playfi.vtuner;

import android.content.DialogInterface;

class ActivityFinishCancelListener implements DialogInterface.OnCancelListener {
    final AutomatedTestingActivity activity;

    ActivityFinishCancelListener(AutomatedTestingActivity automatedTestingActivity) {
        this.activity = automatedTestingActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
