/*
 * Starts a login attempt on the owning preset login dialog whenever the bound view is clicked.
 */
package com.solrovia.playfi.pandora.ui;

import android.view.View;

class SearchClickListener implements View.OnClickListener {

    final PresetLoginDialogFragment owner;

    SearchClickListener(PresetLoginDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.attemptLogin();
    }

}
