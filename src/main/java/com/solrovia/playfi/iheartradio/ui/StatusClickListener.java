/*
 * Passes a click on its view to the fragment's checkLocationPermission, leaving the permission
 * logic and any result handling to the fragment.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.view.View;

class StatusClickListener implements View.OnClickListener {

    final LocationDialogFragment fragment;

    StatusClickListener(LocationDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.checkLocationPermission();
    }
}
