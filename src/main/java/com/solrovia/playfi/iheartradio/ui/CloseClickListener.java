/*
 * Dismisses the LocationDialogFragment it was built with when its view is clicked, with no other
 * effect.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final LocationDialogFragment fragment;

    CloseClickListener(LocationDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
