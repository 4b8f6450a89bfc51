/*
 * Dismisses SelectNetworkFragment's permission dialog when one of its buttons is pressed. It does
 * nothing if the dialog is absent or already hidden, and the button index is ignored.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final SelectNetworkFragment fragment;

    DialogDismissListener(SelectNetworkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        if (fragment.permissionDialog != null && fragment.permissionDialog.isShowing()) {
            fragment.permissionDialog.dismiss();
        }
    }
}
