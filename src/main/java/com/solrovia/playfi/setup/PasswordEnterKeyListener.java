package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

/**
 * Handles when the enter key is pressed on the physical keyboard.
 */
class PasswordEnterKeyListener implements View.OnKeyListener {
    final SetupEnterPasswordActivity activity;

    PasswordEnterKeyListener(SetupEnterPasswordActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter acts, so one press does not run twice. Every other key event
        // is left unconsumed.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            String password = activity.passwordField.getText().toString();
            if(password.length() == 0 || password.contentEquals("")){
                activity.showPasswordRequiredDialog();
            }

            String mPass;
            // The security type comes from the pending pair's first entry when a data source is
            // set, otherwise from the selected router.
            if(activity.appSession.isDataSourceSet()){
                mPass = activity.appSession.getPendingPair().get(0);
            }else{
                if(activity.appSession.getCurrentRouter() == null){
                    return true;
                }
                mPass = activity.appSession.getCurrentRouter().getSecurityType();
            }

            // The connecting screen opens only when the credentials are accepted; the Enter key is
            // consumed either way.
            if(activity.appSession.isValidWifiPassword(mPass, password)) {
                activity.appSession.setCurrentMediaName(password);
                Intent startIntent = new Intent(v.getContext(), SetupConnectingActivity.class);
                activity.startActivityForResult(startIntent, 0);
            }
            return true;
        }
        return false;
    }
}
