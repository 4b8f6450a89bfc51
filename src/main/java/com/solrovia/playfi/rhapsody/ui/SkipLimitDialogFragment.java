/*
 * Shows an alert saying the hourly skip limit is reached, with a single OK button;
 * SkipLimitKeyListener consumes the search and back keys so only OK closes it.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.philips.playfi.R;

public class SkipLimitDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.Rhapsody_Hourly_Skip_Limit_Reached);
        builder.setMessage(this.getString(R.string.Rhapsody_Hourly_Skip_Limit_Reached_Message));
        // A null listener means OK just dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setOnKeyListener(new SkipLimitKeyListener(this));
        return builder.create();
    }
}
