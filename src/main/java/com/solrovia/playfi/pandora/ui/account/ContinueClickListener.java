/*
 * Click listener that forwards a tap to the fragment's startLogin, which starts a LoginTask at
 * once.
 */
package com.solrovia.playfi.pandora.ui.account;

import android.view.View;

class ContinueClickListener implements View.OnClickListener {

    final CreateAccountFragment fragment;

    ContinueClickListener(CreateAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startLogin();
    }
}
