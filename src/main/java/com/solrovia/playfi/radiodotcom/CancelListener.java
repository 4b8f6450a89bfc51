/*
 * Cancel listener that hides the keyboard through the owning AlertDialogFragment.
 */
package com.solrovia.playfi.radiodotcom;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

    final AlertDialogFragment fragment;

    CancelListener(AlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.hideKeyboard();
    }
}
