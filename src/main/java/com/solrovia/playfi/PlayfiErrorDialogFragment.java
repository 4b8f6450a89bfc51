package com.solrovia.playfi;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.ErrorType;

/**
 * <p>
 * This DialogFragment wraps an AlertDialog to represent application-wide warnings to the user.
 * </p>
 *
 */
public class PlayfiErrorDialogFragment extends DialogFragment {

    /**
     * <p>
     * Creates the alert dialog for the ErrorType passed in the fragment arguments. Without arguments the
     * default Dialog of the superclass is returned.
     * </p>
     *
     * @param savedInstanceState if the fragment is being re-created from a previous saved state, this is the state
     * @return dialog A new Dialog instance to be displayed by the fragment
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        Dialog dialog = null;
        if (arguments != null) {

            // Retrieve ErrorType from passed in Bundle
            ErrorType errorType = (ErrorType) arguments.getSerializable("com.solrovia.playfi.extra.playfi_error_enum");

            FragmentActivity alertActivity = getActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(alertActivity);
            // Non-cancelable blocks back and outside-touch dismissal. DialogKeyListener restores
            // back as the only key that closes it.
            builder.setCancelable(false);

            // If a user hits the back button intentionally, dismiss alert. Disable the search button
            builder.setOnKeyListener(new DialogKeyListener(this));

            // Only these two ErrorTypes are configured. Any other value yields a dialog with no
            // icon, title, message or buttons.
            switch (errorType) {

                case NO_INTERNET_CONNECTION:
                    builder.setIcon(R.drawable.warning_icon_yellow);
                    builder.setTitle(R.string.Network_Problems);
                    builder.setMessage(R.string.No_Internet_Connection);
                    // A null listener means OK only dismisses the dialog.
                    builder.setPositiveButton(android.R.string.ok, null);
                    break;

                case PLAYFI_PLAYBACK_ERROR:
                    builder.setIcon(R.drawable.warning_icon_yellow);
                    builder.setTitle(R.string.Playback_Failed);
                    builder.setMessage(R.string.Playback_Failed_Message);
                    builder.setPositiveButton(android.R.string.ok, null);
                    break;
            }

            dialog = builder.create();
        } else {
            // Without arguments, the plain Dialog from DialogFragment is used.
            dialog =  super.onCreateDialog(savedInstanceState);
        }
        return dialog;
    }
}
