/*
 * Negative-button handler for the sign-out dialog: it dismisses the dialog and nulls the
 * fragment's dialog field, so saved state no longer records it as open.
 */
package com.solrovia.playfi.amazon.ui.settings;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    private final AmazonSettingsFragment fragment;

    CancelClickListener(AmazonSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        fragment.dialog = null;
    }
}
