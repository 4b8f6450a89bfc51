/*
 * Handles the connect button on the password screen: it reads the typed password, picks the
 * network security type, and opens the connecting screen only when the session accepts that type
 * and password together. The security type comes from the first entry of the session's pending
 * pair when a data source is set, otherwise from the current router; with neither, it shows a
 * toast, records an exception and returns without navigating.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.device.info.RouterInfo;

/**
 * <p>
 * Submit (connect) button on the password entry screen.
 * </p>
 */

class PasswordSubmitClickListener implements View.OnClickListener {
    final SetupEnterPasswordActivity activity;

    PasswordSubmitClickListener(SetupEnterPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String securityType;

        String password = activity.passwordField.getText().toString();

        if (password.length() == 0 || password.contentEquals("")) {
            activity.showPasswordRequiredDialog();
        }

        if (activity.appSession.isDataSourceSet()){
            // Grab the first entry as the security type
            securityType = (String) activity.appSession.getPendingPair().get(0);
        } else {
            // Get Connected Device info
            RouterInfo routerInfo = activity.appSession.getCurrentRouter();

            if(routerInfo != null) {
                securityType = routerInfo.getSecurityType();
            } else {
                Toast.makeText(activity.getApplicationContext(),R.string.Invalid_Password, Toast.LENGTH_SHORT).show();
                boolean finishing = activity.isFinishing();
                // The exception is built only to be recorded, not thrown, and its message carries
                // whether the activity was already finishing.
                IllegalArgumentException ex = new IllegalArgumentException("RouterInformation was null! Was app killed?" +
                        "isFinishing: " + finishing);
                Logger.recordException2(ex);
                return;
            }
        }

        // The password is stored in the session before the connecting screen starts, and the
        // request code 0 routes that screen's result back to the password activity's
        // onActivityResult.
        if (activity.appSession.isValidWifiPassword(securityType, password)){
            activity.appSession.setCurrentMediaName(password);
            Intent intent = new Intent(v.getContext(), SetupConnectingActivity.class);
            activity.startActivityForResult(intent, 0);
        }
    }
}
