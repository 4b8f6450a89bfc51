/*
 * Click listener that closes the screen by calling finish() on the activity reached through the
 * stored CellularApprovalTask.
 */
package com.solrovia.playfi.update;

import android.view.View;

/**
 * Finishes the activity of the task.
 */
class CloseClickListener implements View.OnClickListener {

    final CellularApprovalTask task;

    CloseClickListener(CellularApprovalTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        this.task.activity.finish();
    }
}
