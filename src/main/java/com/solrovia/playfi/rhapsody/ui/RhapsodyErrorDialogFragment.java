/*
 * Shows an alert dialog for the Rhapsody error code passed in the fragment arguments. onCreate
 * reads the code, and onCreateDialog, which the fragment lifecycle calls after it, uses that code
 * to pick the title, message and OK/Cancel listeners for multi-login and network errors. Each
 * listener is handed this fragment.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import com.philips.playfi.R;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;

public class RhapsodyErrorDialogFragment extends androidx.fragment.app.DialogFragment {

    private RhapsodyErrorCode errorCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads the serializable error code that the caller stored under this key; without
            // arguments the field stays null.
            errorCode = (RhapsodyErrorCode) getArguments().getSerializable("com.solrovia.playfi.rhapsody.extra.error_code_enum");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        switch (errorCode) {
            case MULTI_LOGIN_ERROR: {
                builder.setTitle(R.string.Rhapsody_Account_In_Use);
                builder.setMessage(R.string.Rhapsody_Account_In_Use_Message);
                builder.setPositiveButton(android.R.string.ok, new MultiLoginOkListener(this));
                builder.setNegativeButton(R.string.Cancel, new MultiLoginCancelListener(this));
            } break;
            case NETWORK_ERROR: {
                builder.setTitle(R.string.Amazon_Error);
                builder.setMessage(R.string.Rhapsody_Generic_Error_String);
                builder.setPositiveButton(android.R.string.ok, new NetworkErrorOkListener(this));
                builder.setNegativeButton(R.string.Cancel, new NetworkErrorCancelListener(this));
            } break;
            // Any other code leaves the builder with no title, message or buttons.
            default:
        }
        // Set for every code, so the search and back keys are consumed rather than closing the
        // dialog.
        builder.setOnKeyListener(new ErrorDialogKeyListener(this));
        Dialog alertDialog = builder.create();
        return alertDialog;
    }

}
