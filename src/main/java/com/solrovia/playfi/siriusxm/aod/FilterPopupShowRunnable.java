/*
 * Shows the owning fragment's filter popup once the posted view has been laid out, then disables
 * the list so it can't be used while the popup is open; dismissFilterPopup enables it again.
 */
package com.solrovia.playfi.siriusxm.aod;

import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.ActionBar;

/**
 * Shows the filter popup below the action bar and disables the list.
 */
class FilterPopupShowRunnable implements Runnable {

    private final FilterPopupFragment fragment;
    private final View anchorView;
    private final ActionBar actionBar;

    FilterPopupShowRunnable(FilterPopupFragment owner, View anchor, ActionBar actionBarParam) {
        fragment = owner;
        anchorView = anchor;
        actionBar = actionBarParam;
    }

    @Override
    public void run() {
        // The top edge sits 45 pixels below the action bar, so a 168-pixel bar puts the popup at y
        // = 213.
        fragment.filterPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, actionBar.getHeight() + 45);

        if (fragment.getListView() != null) {
            fragment.getListView().setEnabled(false);
        }
    }
}
