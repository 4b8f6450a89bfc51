/*
 * Click handler on the WPS-failure screen that decides how setup continues. It looks up the
 * current router among the setup manager's routers. If the phone is on the wrong network or not
 * connected, it shows a connect-to-Wi-Fi dialog, with different button listeners for each case.
 * When connected, it stores the router as current and opens the enter-password or no-password
 * screen, depending on whether that router needs a password.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.device.info.RouterInfo;

import java.util.List;

class SetupWpsConnectionFailClickListener implements View.OnClickListener {
    //############################################################################
    // Members
    //############################################################################
    final SetupWpsConnectionFailActivity activity;

    //############################################################################
    // Constructor
    //############################################################################

    SetupWpsConnectionFailClickListener(SetupWpsConnectionFailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // check whether we're connected to a wireless router
        List<RouterInfo> routers = activity.setupManager.getRouters();
        RouterInfo connectedRouter = activity.app.findCurrentRouter(routers);
        // Starts false, so a missing router counts as not connected.
        boolean connected = false;
        Intent intent;

        if (connectedRouter == null) {
            connected = false;
        } else {
            connected = connectedRouter.isCurrentlyConnected();
        }

        // The wrong-network check comes first, so a phone on the wrong network gets this dialog
        // even when its router reports connected.
        if (activity.setupManager.isOnWrongNetwork()) {
            //Show AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);

            builder.setMessage(activity.getApplicationContext().getText(R.string.Connect_To_Wifi));
            // Not cancelable, so back or outside taps do not dismiss it and the user must choose a
            // button.
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new WifiSettingsClickListener(this));
            builder.setNegativeButton(android.R.string.cancel, new WifiDialogCancelListener(this));

            builder.show();
        } else if (connected == false) {
            //Show AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);

            builder.setMessage(activity.getApplicationContext().getText(R.string.Connect_To_Wifi));
            builder.setCancelable(false);
            // Here OK opens the system Wi-Fi or wireless settings through
            // WifiSettingsOpenListener2.
            builder.setPositiveButton(android.R.string.ok, new WifiSettingsOpenListener2(this));
            builder.setNegativeButton(android.R.string.cancel, new WifiSettingsCancelListener(this));

            builder.show();
        } else {
            // Display the Enter Password screen if required
            activity.app.setCurrentRouter(connectedRouter);

            // wpsInProgress records whether the router needs a password and picks the next screen
            // below.
            activity.wpsInProgress = connectedRouter.isPasswordRequired();

            if (activity.wpsInProgress) {
                intent = new Intent(v.getContext(), SetupEnterPasswordActivity.class);
                activity.startActivityForResult(intent, 0);
            } else {
                //no router password needed...
                intent = new Intent(v.getContext(), SetupNoPasswordActivity.class);
                activity.startActivityForResult(intent, 0);
            }
        }
    }
}
