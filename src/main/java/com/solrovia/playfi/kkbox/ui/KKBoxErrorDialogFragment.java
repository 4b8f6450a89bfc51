package com.solrovia.playfi.kkbox.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;
import com.solrovia.playfi.sdk.kkbox.models.Error;

/**
 * KKBOX error dialog fragment.
 */
public class KKBoxErrorDialogFragment extends androidx.fragment.app.d_2 {

    KkboxErrorCode errorCode;
    private Error error;
    b.n.a.b_2 broadcastManager;

    /**
     * Reads the error code and error object from the bundle Z() returns; when Z() is null both
     * stay null.
     */
    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        if (Z() != null) {
            errorCode = (KkboxErrorCode) Z().getSerializable("com.solrovia.playfi.kkbox.extra.error_code");
            error = (Error) Z().getSerializable("com.solrovia.playfi.kkbox.error");
        }

        broadcastManager = b.n.a.b_2.a(U());
    }

    /**
     * The title defaults to KKBOX with no message. Only CONNECTION_TIMEOUT (and, with an error
     * object, PLAYFI_KKBOX_INVALID_AUTHENTICATION) changes the text. Every other code keeps that
     * default.
     */
    @Override
    public Dialog o(Bundle savedInstanceState) {

        androidx.appcompat.app.k.a_2 builder = new androidx.appcompat.app.k.a_2(U());
        builder.a(false);

        String msgTitle = pa().getString(R.string.KKBOX);
        String msgMessage = null;
        int errorCodeButtonResource = -1;

        // -1 stands for "no error object". An Error whose own code is -1 is handled as if absent
        // and gets the generic text.
        int errorObjectCode = -1;
        if (null != error) {
            errorObjectCode = error.getCode();
        }

        if (-1 != errorObjectCode) {

            // With an error object, the message shown is the error's own message, whatever the
            // title.
            String errorMessage = error.getMessage();

            switch (errorCode) {

                case PLAYFI_KKBOX_INVALID_AUTHENTICATION:
                    msgTitle = pa().getString(R.string.KKBOX);
                    msgMessage = errorMessage;
                    errorCodeButtonResource = android.R.string.ok;
                    break;
                case CONNECTION_TIMEOUT:
                    msgTitle = pa().getString(R.string.Network_Problems);
                    msgMessage = errorMessage;
                    errorCodeButtonResource = android.R.string.ok;
                    break;
                default:
                    break;
            }
        } else {

            switch (errorCode) {
                case CONNECTION_TIMEOUT:
                    msgTitle = pa().getString(R.string.Network_Problems);
                    msgMessage = pa().getString(R.string.Please_Try_Again_Later);
                    errorCodeButtonResource = android.R.string.ok;
                    break;
                default:
                    break;
            }
        }

        builder.b(msgTitle);
        builder.a(msgMessage);
        builder.c(errorCodeButtonResource, new FragmentOkListener(this));
        builder.a(new FragmentKeyListener(this));
        return builder.a();
    }
}
