/*
 * Builds a non-cancelable alert for a KKBOX error from two fragment arguments: a KkboxErrorCode
 * and an optional Error object. onCreate unpacks the arguments. onCreateDialog then picks the
 * title and message from them and attaches button and key handlers that receive this fragment.
 */
package com.solrovia.playfi.kkbox.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;
import com.solrovia.playfi.sdk.kkbox.models.Error;

/**
 * KKBOX error dialog fragment.
 */
public class KKBoxErrorDialogFragment extends androidx.fragment.app.DialogFragment {

    KkboxErrorCode errorCode;
    private Error error;
    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, both errorCode and error stay null.
        if (getArguments() != null) {
            errorCode = (KkboxErrorCode) getArguments().getSerializable("com.solrovia.playfi.kkbox.extra.error_code");
            error = (Error) getArguments().getSerializable("com.solrovia.playfi.kkbox.error");
        }

        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        // Because the dialog is not cancelable, back presses and outside touches do not close it
        // by default; closing is left to the handlers attached below.
        builder.setCancelable(false);

        String msgTitle = getResources().getString(R.string.KKBOX);
        String msgMessage = null;
        int errorCodeButtonResource = android.R.string.ok;

        // -1 stands for "no Error object". An Error whose own code is -1 is treated the same way
        // and takes the else branch.
        int errorObjectCode = -1;
        if (null != error) {
            errorObjectCode = error.getCode();
        }

        // Both switches require errorCode to be non-null, since a switch on a null enum throws
        // NullPointerException.
        if (-1 != errorObjectCode) {

            // With an Error present, only the two codes below use its message. Any other code
            // keeps the KKBOX title and a null message.
            String errorMessage = error.getMessage();

            switch (errorCode) {

                case PLAYFI_KKBOX_INVALID_AUTHENTICATION:
                    msgTitle = getResources().getString(R.string.KKBOX);
                    msgMessage = errorMessage;
                    errorCodeButtonResource = android.R.string.ok;
                    break;
                case CONNECTION_TIMEOUT:
                    msgTitle = getResources().getString(R.string.Network_Problems);
                    msgMessage = errorMessage;
                    errorCodeButtonResource = android.R.string.ok;
                    break;
                default:
                    break;
            }
        } else {

            // For example, CONNECTION_TIMEOUT without an Error gives the Network_Problems title
            // and the Please_Try_Again_Later message. Any other code leaves the defaults set
            // above.
            switch (errorCode) {
                case CONNECTION_TIMEOUT:
                    msgTitle = getResources().getString(R.string.Network_Problems);
                    msgMessage = getResources().getString(R.string.Please_Try_Again_Later);
                    errorCodeButtonResource = android.R.string.ok;
                    break;
                default:
                    break;
            }
        }

        builder.setTitle(msgTitle);
        builder.setMessage(msgMessage);
        // Both handlers receive this fragment, so they can act on it when the OK button or a key
        // is pressed.
        builder.setPositiveButton(errorCodeButtonResource, new FragmentOkListener(this));
        builder.setOnKeyListener(new FragmentKeyListener(this));
        return builder.create();
    }
}
