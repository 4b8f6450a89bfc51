/*
 * Click handler that dismisses the owning LocationDialogFragment; which view was clicked is
 * ignored.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final LocationDialogFragment owner;

    ActionClickListener(LocationDialogFragment locationDialogFragment) {
        owner = locationDialogFragment;
    }

    @Override
    public void onClick(View v) {
        owner.dismiss();
    }
}
