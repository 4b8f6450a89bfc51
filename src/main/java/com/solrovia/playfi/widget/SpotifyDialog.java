/*
 * Builds and shows a cancelable, untitled dialog from a layout, wiring its cancel text to
 * DismissClickListener and its OK text to ConfirmClickListener.
 */
package com.solrovia.playfi.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.philips.playfi.R;

/**
 * Dialog with a cancel and an OK action.
 */
public class SpotifyDialog {

    /**
     * Null until show is called, so isDialogShowing and dismiss need a prior show.
     */
    Dialog dialog;

    public boolean isDialogShowing(){
        return dialog.isShowing();
    }

    public void show(Activity activity){

        // Each call builds a new dialog and replaces the reference to any earlier one.
        dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.dilaog_spotify);

        TextView cancelTV = dialog.findViewById(R.id.dialog_cancel);
        TextView okTV = dialog.findViewById(R.id.dialog_ok);

        cancelTV.setOnClickListener(new DismissClickListener(this));
        okTV.setOnClickListener(new ConfirmClickListener(this, activity));

        dialog.show();
    }

    public void dismiss(){
        dialog.dismiss();
    }
}
