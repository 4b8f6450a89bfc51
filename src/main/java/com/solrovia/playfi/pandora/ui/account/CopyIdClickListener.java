/*
 * Click listener that forwards a tap to the fragment's copyIdToClipboard, which copies the fetched
 * ID and confirms with a toast.
 */
package com.solrovia.playfi.pandora.ui.account;

import android.view.View;

class CopyIdClickListener implements View.OnClickListener {

    final CreateAccountFragment fragment;

    CopyIdClickListener(CreateAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.copyIdToClipboard();
    }
}
