/*
 * Shows a non-cancelable alert telling the user a skip limit was reached. onCreate picks the
 * hourly or daily message from the IHeartRadioError passed in the arguments, and onCreateDialog,
 * which DialogFragment calls afterwards, builds the alert with that message; only the OK button
 * closes it.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;

public class SkipLimitDialogFragment extends androidx.fragment.app.DialogFragment {

    private String skipLimitMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Any other error, a missing error or missing arguments leave the message null, and
            // the alert is then built with a null message.
            IHeartRadioError error = (IHeartRadioError) getArguments().getSerializable("com.solrovia.playfi.iheartradio.extra.error_code_enum");
            if (error != null) {
                if (error == IHeartRadioError.IHEARTRADIO_HOURLY_SKIP_LIMIT_REACHED) {
                    skipLimitMessage = getString(R.string.IHeartRadio_Hourly_Skip_Limit_Reached_Message);
                } else if (error == IHeartRadioError.IHEARTRADIO_DAILY_SKIP_LIMIT_REACHED) {
                    skipLimitMessage = getString(R.string.IHeartRadio_Daily_Skip_Limit_Reached_Message);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        // This listener swallows search presses and back releases, on top of setCancelable(false).
        alertDialogBuilder.setOnKeyListener(new SkipLimitDialogKeyListener(this));
        alertDialogBuilder.setTitle(R.string.IHeartRadio_Skip_Limit_Reached);
        alertDialogBuilder.setMessage(skipLimitMessage);
        alertDialogBuilder.setPositiveButton(R.string.OK, null);
        return alertDialogBuilder.create();
    }
}
