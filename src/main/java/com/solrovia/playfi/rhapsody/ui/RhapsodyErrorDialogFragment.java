package com.solrovia.playfi.rhapsody.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.k;
import com.philips.playfi.R;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;

public class RhapsodyErrorDialogFragment extends androidx.fragment.app.d_2 {

    private RhapsodyErrorCode errorCode;

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // The error code comes from the arguments under the error_code_enum key.
        if (Z() != null) {
            errorCode = (RhapsodyErrorCode) Z().getSerializable("com.solrovia.playfi.rhapsody.extra.error_code_enum");
        }
    }

    @Override
    public Dialog o(Bundle savedInstanceState) {
        k.a_2 builder = new k.a_2(U());
        // A null errorCode makes this switch throw, so the arguments must carry the code.
        switch (errorCode) {
            case MULTI_LOGIN_ERROR: {
                builder.c(R.string.Rhapsody_Account_In_Use);
                builder.b(R.string.Rhapsody_Account_In_Use_Message);
                builder.c(android.R.string.ok, new MultiLoginOkListener(this));
                builder.a(R.string.Cancel, new MultiLoginCancelListener(this));
            } break;
            case NETWORK_ERROR: {
                builder.c(R.string.Amazon_Error);
                builder.b(R.string.Rhapsody_Generic_Error_String);
                builder.c(android.R.string.ok, new NetworkErrorOkListener(this));
                builder.a(R.string.Cancel, new NetworkErrorCancelListener(this));
            } break;
            // Other codes get a dialog with no title, message or buttons.
            default:
        }
        // Added for every code, so back and search are consumed in all cases.
        builder.a(new ErrorDialogKeyListener(this));
        Dialog alertDialog = builder.a();
        return alertDialog;
    }

}
