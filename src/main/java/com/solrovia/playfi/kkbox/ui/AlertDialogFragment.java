package com.solrovia.playfi.kkbox.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.k;
import androidx.fragment.app.d_2;

import b.n.a.b_2;

import com.philips.playfi.R;

/**
 * A generic Alert Dialog used to display different messages to the user, depending on the {@link AlertType} passed
 * to the dialog.
 */
public class AlertDialogFragment extends d_2 {

    /**
     * Package-private so the click listeners can read dialogId, type, broadcaster and dialog.
     */
    String dialogId;

    private String title;

    private String message;

    private String positiveText;

    private String negativeText;

    AlertType type;

    private Object station;

    b_2 broadcaster;

    /**
     * Alert dialog types supported.
     */
    public enum AlertType {
        REMOVE_FAVORITE,
        GENERAL_ERROR,
        SIGN_OUT,
        UNAVAILABLE_TRACKS
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        if (Z() != null) {
            dialogId = Z().getString("com.solrovia.playfi.kkbox.alert_dialog_Id");
            title = Z().getString("com.solrovia.playfi.kkbox.alert_dialog_title");
            message = Z().getString("com.solrovia.playfi.kkbox.alert_dialog_message");
            positiveText = Z().getString("com.solrovia.playfi.kkbox.alert_dialog_positive_button_text");
            negativeText = Z().getString("com.solrovia.playfi.kkbox.alert_dialog_negative_button_text");
            // Any field stays null if its argument is missing; a null type hides the positive
            // button.
            type = (AlertType) Z().getSerializable("com.solrovia.playfi.kkbox.alert_dialog_taskenum");
            station = Z().getSerializable("com.solrovia.playfi.kkbox.station_object");
        }
    }

    @Override
    public Dialog o(Bundle savedInstanceState) {
        k.a_2 builder = new k.a_2(U(), R.style.KKBox_AlertDialogStyle);

        if (title != null) {
            builder.b(title);
        }

        if (message != null) {
            builder.a(message);
        }

        builder.a(type == AlertType.REMOVE_FAVORITE);

        // Set listener to the positive button, e.g. "Yes"
        if (positiveText != null && type != null) {
            builder.b(positiveText, new AlertOkListener(this));
        }

        // Set listener to the negative button, e.g. "No"
        if (negativeText != null) {
            builder.a(negativeText, new AlertCancelListener(this));
        }

        // Return the built dialog
        dialog = builder.a();
        return dialog;
    }


    /**
     * Set when the dialog is built and cleared by either click listener.
     */
    k dialog;

    /**
     * Called when this fragment is attached to a context. This method is used
     * to initialize the broadcaster instance.
     *
     * @param context a context
     */
    @Override
    public void c(Context context) {
        super.c(context);
        // Uses the application context rather than the attaching context.
        this.broadcaster = b_2.a(context.getApplicationContext());
    }

}
