/*
 * Finishes the automated-testing activity when OK is pressed on its cancellation dialog, whatever
 * dialog or button index is passed.
 */
package com.solrovia.playfi.vtuner;

import android.content.DialogInterface;

class ActivityFinishOkListener implements DialogInterface.OnClickListener {
    final AutomatedTestingActivity activity;

    ActivityFinishOkListener(AutomatedTestingActivity automatedTestingActivity) {
        this.activity = automatedTestingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
