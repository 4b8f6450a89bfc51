package com.solrovia.playfi.widget;

import android.content.Context;
import android.text.Html;

/**
 * Builds the rationale dialog for the given message resource and stores it on the host. It does
 * nothing when neither an activity nor a usable fragment is available.
 */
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

        if (host.activity != null) {
            context = host.activity;
        }
        else if ( (host.fragment != null) && (host.fragment.Aa()) ) {
            context = host.fragment.U();
        }

        // If a context is available, show the rationale dialog.
        if (context != null) {
            host.rationaleDialogMessage = dialogMessageRes;

            androidx.appcompat.app.k.a_2 builder = new androidx.appcompat.app.k.a_2(context);
            builder.c(android.R.string.ok, new PositiveDialogListener(this));
            builder.a(android.R.string.cancel, new NegativeDialogListener(this));
            builder.a(false);

            // The message string is parsed as HTML, so markup in the resource is rendered.
            builder.a(Html.fromHtml(context.getString(dialogMessageRes)));
            host.rationaleDialog = builder.c();
        }
    }
}
