/*
 * Reacts to preset login result broadcasts for the login dialog. Success closes the dialog. On
 * failure it reads the error code carried in the intent: maintenance, licensing, device-disabled,
 * timeout and inactive-user codes go to the shared error dispatcher with the playback callback,
 * while any other code is shown inline as a login-failed status. On every failure the spinner is
 * hidden and the password field and login button are re-enabled so the user can retry.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora2.ErrorCode;
import com.solrovia.playfi.pandora2.ErrorDispatcher;
import com.solrovia.playfi.pandora2.PlaybackManager;

class PresetLoginReceiver extends BroadcastReceiver {

    final PresetLoginDialogFragment owner;

    PresetLoginReceiver(PresetLoginDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only these two actions are handled; any other action changes nothing.
        switch (intent.getAction()) {
            case "com.solrovia.playfi.pandora.preset_login_success":
                owner.dialog.dismiss();
                break;

            case "com.solrovia.playfi.pandora.preset_login_failed":
                // The error code travels as a Serializable enum extra.
                ErrorCode errorCodeEnum = (ErrorCode) intent.getSerializableExtra("com.solrovia.playfi.pandora.extra.error_code_enum");
                if (errorCodeEnum == ErrorCode.MAINTENANCE_MODE
                        || errorCodeEnum == ErrorCode.LICENSING_RESTRICTIONS
                        || errorCodeEnum == ErrorCode.ERROR_DEVICE_DISABLED
                        || errorCodeEnum == ErrorCode.CONNECTION_TIMEOUT) {

                    Logger.debug("LOGIN", "LICENSING RESTRICTIONS returned signInWithUsernameAndPassword API...");
                    ErrorDispatcher.getInstance().postError(errorCodeEnum, PlaybackManager.getInstance().getCallback());

                }else if(errorCodeEnum == ErrorCode.USER_NOT_ACTIVE){
                    Logger.debug("LOGIN", "LICENSING RESTRICTIONS returned signInWithUsernameAndPassword API...");
                    ErrorDispatcher.getInstance().postError(errorCodeEnum, PlaybackManager.getInstance().getCallback());
                } else {
                    // The code's numeric value is the key into the error message table, the same
                    // table the alert dialog reads.
                    Logger.debug("LOGIN", "Login Failed: " + PandoraErrorMessages.messages.get(errorCodeEnum.getCode()));
                    owner.statusText.setVisibility(View.VISIBLE);
                    owner.statusText.setText(owner.getString(R.string.Login_Failed, new Object[]{PandoraErrorMessages.messages.get(errorCodeEnum.getCode())}));
                }

                // Runs for every failure branch so the form is usable again.
                owner.progressBar.setVisibility(View.GONE);
                owner.passwordEditText.setEnabled(true);
                owner.loginButton.setEnabled(true);
                break;
        }
    }

}
