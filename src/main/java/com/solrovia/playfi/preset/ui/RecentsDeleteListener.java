/*
 * Confirm-button handler for the recents delete dialog: it deletes the fragment's current preset
 * through the list view model and shows a toast naming it.
 */
package com.solrovia.playfi.preset.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.preset.viewmodel.PresetListViewModel;

/**
 * DialogInterface.OnClickListener to delete the selected recent and show a confirmation toast.
 */

class RecentsDeleteListener implements DialogInterface.OnClickListener {
    final RecentFragment fragment;
    final Activity activity;

    RecentsDeleteListener(RecentFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The preset is read when the button is clicked; if it is null, nothing is deleted and no
        // toast appears.
        if (fragment.preset != null) {
            ((PresetListViewModel) fragment.viewModel).deletePreset(fragment.preset);
            // The toast uses the application context of the activity captured when the dialog was
            // built.
            Toast.makeText(activity.getApplicationContext(), fragment.getString(R.string.Item_Removed, fragment.preset.getPresetName()), Toast.LENGTH_SHORT).show();
        }
    }
}
