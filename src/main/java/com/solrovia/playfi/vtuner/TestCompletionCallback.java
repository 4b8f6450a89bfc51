/*
 * Completion callback for the automated test: when the facade reports the test finished, it posts
 * the completion dialog onto the activity's UI thread.
 */
package com.solrovia.playfi.vtuner;

import com.solrovia.playfi.sdk.vtuner.TestStationList;

class TestCompletionCallback implements TestStationList {
    final AutomatedTestingActivity activity;

    TestCompletionCallback(AutomatedTestingActivity automatedTestingActivity) {
        this.activity = automatedTestingActivity;
    }

    @Override
    public void onFinished() {
        this.activity.runOnUiThread(new CompletionDialogRunnable(this));
    }
}
