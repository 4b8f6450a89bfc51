/*
 * Click listener that calls the owning list fragment's onReloadStarted on every click, whichever
 * view was clicked.
 */
package com.solrovia.playfi.widget;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    private final BaseListFragment4 owner;

    RetryClickListener(BaseListFragment4 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onReloadStarted();
    }
}
