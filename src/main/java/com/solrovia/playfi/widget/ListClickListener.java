/*
 * Click handler that asks the owning list fragment to start a background task of the reload type.
 */
package com.solrovia.playfi.widget;

import android.view.View;

class ListClickListener implements View.OnClickListener {
    final BaseListFragment3 owner;

    ListClickListener(BaseListFragment3 baseListFragment3) {
        this.owner = baseListFragment3;
    }

    public void onClick(View view) {
        owner.startBackgroundTask(TaskType.TASK_TYPE_RELOAD);
    }
}
