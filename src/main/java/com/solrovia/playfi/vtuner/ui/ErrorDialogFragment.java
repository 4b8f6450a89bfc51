/*
 * Shows a warning dialog chosen by the VTunerErrorCode passed in the arguments. An unidentified
 * host and a connection timeout share one service-unavailable dialog, whose OK button broadcasts
 * the timeout through ConnectionTimeoutClickListener. The server-unreachable and playback-failure
 * cases show an OK button with no listener. Every dialog gets a key listener that swallows the
 * back and search keys.
 */
package com.solrovia.playfi.vtuner.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.vtuner.VTunerErrorCode;
import com.solrovia.playfi.vtuner.SparseStringHolder;

public class ErrorDialogFragment extends DialogFragment {

    private VTunerErrorCode errorCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read once here; onCreateDialog switches on it, so the code must be in the arguments.
            errorCode = (VTunerErrorCode) getArguments().getSerializable("com.solrovia.playfi.vtuner.extras.error_code_enum");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = null;
        switch (errorCode) {
            case HOST_IS_UNIDENTIFIED:
            case CONNECTION_TIMEOUT:
                builder.setIcon(R.drawable.warning_icon_yellow);
                builder.setTitle(getString(R.string.Service_Unavailable));
                // The message is whatever SparseStringHolder.stringCache holds under key 2 when
                // the dialog is built, not a string resource.
                builder.setMessage(SparseStringHolder.stringCache.get(2));
                builder.setPositiveButton(android.R.string.ok, new ConnectionTimeoutClickListener(this));
                break;
            case VTUNER_SERVER_NOT_REACHABLE:
                builder.setIcon(R.drawable.warning_icon_yellow);
                builder.setTitle(getString(R.string.Internet_Radio));
                builder.setMessage(getString(R.string.Connection_Timeout_vTuner_Playback));
                // A null listener means OK only closes the dialog.
                builder.setPositiveButton(android.R.string.ok, null);
                break;
            case PLAYFI_PLAYBACK_ERROR:
                builder.setIcon(R.drawable.warning_icon_yellow);
                builder.setTitle(R.string.Playback_Failed);
                builder.setMessage(R.string.Playback_Failed_Message);
                builder.setPositiveButton(android.R.string.ok, null);
                break;
        }
        builder.setOnKeyListener(new ErrorDialogKeyListener(this));
        dialog = builder.create();
        return dialog;
    }
}
