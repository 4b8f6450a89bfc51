/*
 * Forwards every click on the view it is set on to the owning list fragment's onHeaderBound,
 * passing the clicked view.
 */
package com.solrovia.playfi.widget;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    private final BaseListFragment4 owner;

    ActionClickListener(BaseListFragment4 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onHeaderBound(v);
    }
}
