package com.solrovia.playfi.update;

import android.view.View;

/**
 * Marks the activity of the task as finished.
 */
class ApproveCellularListener implements View.OnClickListener {
    final CellularApprovalTask task;

    ApproveCellularListener(CellularApprovalTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        // Only sets the flag. The activity stays open and nothing else changes.
        this.task.activity.finished = true;
    }
}
