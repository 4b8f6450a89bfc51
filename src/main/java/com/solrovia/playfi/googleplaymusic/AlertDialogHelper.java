package com.solrovia.playfi.googleplaymusic;

import android.app.Dialog;
import android.content.Context;

public class AlertDialogHelper {

    private Dialog dialog;

    public void show(Context context, String title, String message, String buttonPositive,
                     String buttonNegative, android.content.DialogInterface.OnClickListener listener,
                     final boolean cancelable) {
        // With a null context nothing is shown, and dialog keeps its previous value.
        if (context != null) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            // Prevent dismissel of dialog from outside-click.
            builder.setCancelable(false);
            // Back and search handling goes through DialogKeyListener3, which receives the same
            // listener.
            builder.setOnKeyListener(new DialogKeyListener3(this, cancelable, listener));

            if (title != null) {
                // Set dialog title
                builder.setTitle(title);
            }
            if (message != null) {
                // Set the content of the dialog.
                builder.setMessage(message);
            }

            // Buttons are added only when a listener exists; without one the dialog has no
            // buttons.
            if (!org.apache.commons.lang3.StringUtils.isBlank(buttonPositive) && listener != null) {
                // Set the positive button and the click listener
                builder.setPositiveButton(buttonPositive, listener);
            }

            if (!org.apache.commons.lang3.StringUtils.isBlank(buttonNegative) && listener != null) {
                // Set the negative button and the click listener
                builder.setNegativeButton(buttonNegative, listener);
            }

            Dialog alert = builder.create();

            alert.show();
            dialog = alert;
        }
    }

}
