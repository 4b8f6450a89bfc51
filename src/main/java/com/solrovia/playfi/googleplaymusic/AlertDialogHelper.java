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
            androidx.appcompat.app.k.a_2 builder = new androidx.appcompat.app.k.a_2(context);
            // Prevent dismissel of dialog from outside-click.
            builder.a(false);
            // Back and search handling goes through DialogKeyListener3, which receives the same
            // listener.
            builder.a(new DialogKeyListener3(this, cancelable, listener));

            if (title != null) {
                // Set dialog title
                builder.b(title);
            }
            if (message != null) {
                // Set the content of the dialog.
                builder.a(message);
            }

            // Buttons are added only when a listener exists; without one the dialog has no
            // buttons.
            if (!i.a.a.b.f_2.a(buttonPositive) && listener != null) {
                // Set the positive button and the click listener
                builder.b(buttonPositive, listener);
            }

            if (!i.a.a.b.f_2.a(buttonNegative) && listener != null) {
                // Set the negative button and the click listener
                builder.a(buttonNegative, listener);
            }

            Dialog alert = builder.a();

            alert.show();
            dialog = alert;
        }
    }

}
