package com.solrovia.playfi;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solrovia.playfi.pandora.ui.PresetLoginDialogFragment;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Shows the preset login dialog for the requested user and zone, unless it is already showing.
 */
class PresetLoginDialogListener implements DialogInterface.OnClickListener {

    // -- Dependencies -- //

    final PlayFiApplication application;
    final String username;
    final ZoneId zone;

    // -- Interface Methods -- //

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // With no activity showing, nothing is shown, but the pending login is still cleared
        // below.
        if (application.currentActivity != null) {
            // currentActivity must be a FragmentActivity here. Any other activity type throws
            // ClassCastException.
            FragmentManager fragmentManager = ((FragmentActivity) application.currentActivity).getSupportFragmentManager();

            // A non-null result for this tag returns early and leaves the pending login in place.
            // The same tag is used when the dialog is shown below, so the two strings must stay
            // equal.
            if (fragmentManager.findFragmentByTag("PresetLoginAlertDialog") != null) {
                return;
            }

            PresetLoginDialogFragment presetLoginDialogFragment = new PresetLoginDialogFragment();

            Bundle checkBoxBundle = new Bundle();
            checkBoxBundle.putString("com.solrovia.playfi.pandora.extra.username_from_caprica", username);
            checkBoxBundle.putSerializable("com.solrovia.playfi.pandora.extra.caprica_requested_zone_enum", zone);

            presetLoginDialogFragment.setArguments(checkBoxBundle);

            presetLoginDialogFragment.setCancelable(false);
            presetLoginDialogFragment.show(fragmentManager, "PresetLoginAlertDialog");
        }
        //clear temporary objects held in PlayFiApplication
        application.clearPendingLogin();
    }

    // -- Constructor -- //

    /**
     * Constructs a new instance.
     *
     * @param application The parent instance.
     * @param username    The name of the user.
     * @param zone        The requested zone.
     */
    PresetLoginDialogListener(PlayFiApplication application,
                              String username,
                              ZoneId zone) {
        this.application = application;
        this.username = username;
        this.zone = zone;
    }
}
