/*
 * Click listener that forwards a tap to the fragment's openAccountUrl, which opens the activation
 * URL and may arm a login for the next resume.
 */
package com.solrovia.playfi.pandora.ui.account;

import android.view.View;

class OpenAccountUrlClickListener implements View.OnClickListener {

    final CreateAccountFragment fragment;

    OpenAccountUrlClickListener(CreateAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openAccountUrl();
    }
}
