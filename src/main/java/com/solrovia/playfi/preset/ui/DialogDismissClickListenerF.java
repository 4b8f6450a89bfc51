/*
 * Dialog click listener that, for any button pressed, sends the sign-in result through the owning
 * fragment; the dialog and button index are ignored.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;

class DialogDismissClickListenerF implements DialogInterface.OnClickListener {

    final BaseListFragment fragment;

    DialogDismissClickListenerF(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.sendSignInResult();
    }
}
