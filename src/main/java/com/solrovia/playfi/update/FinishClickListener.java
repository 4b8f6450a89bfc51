/*
 * Behaves like CloseClickListener: a click calls finish() on the activity that the given
 * CellularApprovalTask refers to.
 */
package com.solrovia.playfi.update;

import android.view.View;

/**
 * Finishes the activity of the task.
 */
class FinishClickListener implements View.OnClickListener {
    final CellularApprovalTask task;

    FinishClickListener(CellularApprovalTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        this.task.activity.finish();
    }
}
