/*
 * Dismisses the dialog it is attached to, then asks the hosting activity to handle a back press,
 * but only when that activity is a PandoraActivity.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.DialogInterface;

/**
 * Navigates the user back in the app.
 */
class BackPressClickListener implements DialogInterface.OnClickListener {
    final PandoraAlertDialogFragment fragment;

    BackPressClickListener(PandoraAlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        if (fragment.getActivity() instanceof PandoraActivity){
            fragment.getActivity().onBackPressed();
        }
    }
}
