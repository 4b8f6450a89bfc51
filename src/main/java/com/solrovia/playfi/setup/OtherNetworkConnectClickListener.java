/*
 * Connect button handler for a manually entered network: it reads the security type, name and
 * password, and stops at the first failing check by showing its dialog. On success it stores the
 * values in the manager and opens the next setup screen for a result.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

class OtherNetworkConnectClickListener implements View.OnClickListener {
    final SetupOtherNetworkActivity activity;

    OtherNetworkConnectClickListener(final SetupOtherNetworkActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Get values.
        String securityType = activity.securitySpinner.getSelectedItem().toString();
        String networkName = activity.networkNameInput.getText().toString();
        String wifiPassword = activity.passwordInput.getText().toString();

        // Check for empty network name first
        if (networkName == null || networkName.length() == 0) {
            // The name is checked before the password, so each click shows at most one dialog.
            activity.showEmptyNetworkNameDialog();
            return;
        }

        // Check for empty password
        if ((securityType.contentEquals("NONE") == false) && ((wifiPassword == null) || wifiPassword.length() == 0)) {
            // A password is required for every security type except NONE; with NONE, an empty
            // password goes on to validation.
            activity.showEmptyPasswordDialog();
            return;
        }

        // Validate password
        if (activity.playFiManager.isValidWifiPassword(securityType, wifiPassword) == false) {
            // The manager judges validity per security type, and the dialog is told which type
            // failed.
            activity.showInvalidPasswordDialog(securityType);
        } else {
            activity.playFiManager.setPendingPair(securityType, networkName);
            activity.playFiManager.setCurrentMediaName(wifiPassword);

            Intent intent = new Intent(activity.getApplicationContext(), SetupUnableToConnectActivity.class);
            activity.startActivityForResult(intent, 0);
        }
    }
}
