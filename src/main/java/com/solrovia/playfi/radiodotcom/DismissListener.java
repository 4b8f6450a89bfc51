/*
 * Dismiss listener that hides the keyboard through the owning AlertDialogFragment.
 */
package com.solrovia.playfi.radiodotcom;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {

    final AlertDialogFragment fragment;

    DismissListener(AlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.hideKeyboard();
    }
}
