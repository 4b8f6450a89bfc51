package com.solrovia.playfi.hardwarepreset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.hardwarepreset.controller.HardwarePresetController;
import com.solrovia.playfi.sdk.player.MediaSourceType;

import java.util.Locale;

/**
 * Receives the hardware preset "sign-in required" and "sign-in result" broadcasts. Broadcasts that arrive
 * while the host is not resumed are queued for later handling.
 */
class PresetSignInReceiver extends BroadcastReceiver {
    final HardwarePresetFragment2 host;

    PresetSignInReceiver(HardwarePresetFragment2 host) {
        this.host = host;
    }

    /**
     * Continues with the preset when no sign-in is needed or it succeeded, otherwise alerts the user
     * with the name of the service concerned.
     *
     * @param context the context this broadcast was sent in
     * @param intent  the intent that describes the received broadcast
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // If not yet resumed, queue the intent for handling during resume()
        if (!host.resumed) {
            // Nothing in the intent is read yet, so a queued broadcast has no effect until it is
            // handled again.
            host.pendingIntents.add(intent);
            return;
        }

        String action = intent.getAction();
        // A String switch throws NullPointerException on an intent with no action; any other
        // action matches no case and is ignored.
        switch (action) {

            case "com.solrovia.playfi.preset.hardware_preset_sign_in_required_result_intent_action":
                // The progress dialog is hidden for every status, before the status is checked.
                host.dismissPleaseWaitDialog();

                HardwarePresetController.SignInStatus signInEnum = (HardwarePresetController.SignInStatus) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.hardware_preset_sign_in_required_result_intent_extra"
                );

                Logger.debug(host.logTag, String.format(Locale.getDefault(), "HARDWARE_PRESET_SIGN_IN_REQUIRED_RESULT_INTENT_EXTRA - signInEnum: %s", signInEnum));

                // Only the two failure statuses set serviceName; the success path never reads it.
                String serviceName = "";

                // The extra must be present, because switching on a null enum throws
                // NullPointerException.
                switch (signInEnum) {
                    case NO_SIGN_IN_REQUIRED:
                    case SIGNED_IN:
                        host.saveHardwarePreset();
                        break;

                    // The service comes from the preset's content type, so the alert names the
                    // service this preset needs.
                    case USER_DIFFERENT:

                        //get service
                        AppSession.MusicService signInService = AppSession.getServiceForContent(
                                MediaSourceType.fromLabel(host.preset.getAudioContentSourceDescription()));

                        //get service name
                        serviceName = AppSession.getInstance().getServiceInfo(signInService).getName();

                        // alert the user required to sign in for this service
                        host.showLogInNeededDialog(serviceName);
                        break;

                    case SIGN_IN_FAILED:

                        //get service
                        AppSession.MusicService signInRequiredService = AppSession.getServiceForContent(
                                MediaSourceType.fromLabel(host.preset.getAudioContentSourceDescription()));

                        //get service name
                        serviceName = AppSession.getInstance().getServiceInfo(signInRequiredService).getName();

                        // alert the user required to sign in for this service
                        host.showLogInFailedDialog(serviceName);
                        break;

                    default:
                        break;
                }
                break;
            case "com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_action":

                // A missing result extra defaults to false and counts as a failed sign-in.
                boolean result = intent.getBooleanExtra(
                        "com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_result",
                        false
                );
                String userName = intent.getStringExtra(
                        "com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username");

                // Continues only if sign-in succeeded for the user the preset was saved with; a
                // missing username extra makes equals false, so the failure toast shows.
                if (result && host.preset.getUsername().equals(userName)) {
                    host.saveHardwarePreset();
                } else {
                    // login failed
                    Toast.makeText(host.getActivity().getApplicationContext(),
                            R.string.Login_Failure,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
