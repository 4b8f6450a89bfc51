/*
 * Builds and shows the test-completed dialog, run on the UI thread by the completion callback. It
 * hides the activity's progress views first, and both OK and cancel close the activity through
 * listeners that hold this runnable.
 */
package com.solrovia.playfi.vtuner;

import com.philips.playfi.R;

class CompletionDialogRunnable implements Runnable {
    final TestCompletionCallback callback;

    CompletionDialogRunnable(TestCompletionCallback testCompletionCallback) {
        this.callback = testCompletionCallback;
    }

    @Override
    public void run() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(callback.activity);
        builder.setMessage(callback.activity.getResources().getString(R.string.Automated_Testing_Completed));
        builder.setPositiveButton(android.R.string.ok, new CompletionOkListener(this));
        builder.setOnCancelListener(new CompletionCancelListener(this));
        callback.activity.hideTestViews();
        builder.create().show();
    }
}
