/*
 * Shows the permission rationale dialog for a RuntimePermissionsHelper and records the message and
 * dialog on that helper; OK goes to PositiveDialogListener and Cancel to NegativeDialogListener.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.text.Html;

class ConfirmDialogRunnable implements Runnable {

    final RuntimePermissionsHelper host;
    final int dialogMessageRes;


    ConfirmDialogRunnable(RuntimePermissionsHelper h, int resid) {
        host = h;
        dialogMessageRes = resid;
    }


    @Override
    public void run() {
        Context context = null;

        // The helper's activity comes first; a fragment counts only while added. With neither, no
        // dialog is shown and no callback fires.
        if (host.activity != null) {
            context = host.activity;
        }
        else if ( (host.fragment != null) && (host.fragment.isAdded()) ) {
            context = host.fragment.getActivity();
        }

        // If a context is available, show the rationale dialog.
        if (context != null) {
            host.rationaleDialogMessage = dialogMessageRes;

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setPositiveButton(android.R.string.ok, new PositiveDialogListener(this));
            builder.setNegativeButton(android.R.string.cancel, new NegativeDialogListener(this));
            // Not cancelable, so the dialog ends only through one of its two buttons.
            builder.setCancelable(false);

            // The string is parsed as HTML, so markup in the resource is rendered.
            builder.setMessage(Html.fromHtml(context.getString(dialogMessageRes)));
            host.rationaleDialog = builder.show();
        }
    }
}
