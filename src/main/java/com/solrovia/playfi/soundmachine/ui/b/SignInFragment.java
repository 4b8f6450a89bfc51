/*
 * Sign-in screen built on AbsLoginFragment: the overrides supply keys, action strings and the task
 * that performs the login, while the base class drives the form. SignInTask sends the username and
 * password to the SDK SoundMachineManager off the UI thread. On success it may start the account's
 * autoplay content and then broadcasts a success intent. On failure it records the error code in
 * loginStatus and reports a message through onLoginResult. loginStatus is shared between the task
 * and showLoginFailureToast, while onCreate and onDestroyView switch the host's background and
 * footer colors into and out of the login palette.
 */
package com.solrovia.playfi.soundmachine.ui.b;

import static com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_INVALID_ACTIONS;
import static com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_SUCCESS;

import android.content.Intent;
import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineManager;
import com.solrovia.playfi.sdk.soundmachine.models.AccountDetails;
import com.solrovia.playfi.sdk.soundmachine.models.Mix;
import com.solrovia.playfi.sdk.soundmachine.models.Playlist;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.widget.AbsLoginFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;

public class SignInFragment extends AbsLoginFragment {
    /**
     * Last message passed to onLoginResult; it persists across attempts, so a failure with no view
     * and no server message reuses the previous text, which is null on the first attempt.
     */
    private String errorMessage;
    /**
     * Error code of the most recent attempt; onPostExecute resets it to SUCCESS at the start of
     * every result and stores the failing code only on the reported-failure path.
     */
    private SoundMachineErrorCode loginStatus = PLAYFI_SOUND_MACHINE_SUCCESS;

    @Override
    protected void showLoginFailureToast() {
        // Reads loginStatus as left by the last SignInTask and hands it, with the activity, to the
        // UI-package SoundMachineManager rather than the SDK one imported above.
        com.solrovia.playfi.soundmachine.ui.SoundMachineManager.showErrorIfNeeded(getActivity(), loginStatus);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Leaves the login palette: the main background color is passed without a smooth
        // transition, undoing the colors applied in onCreate.
        applyColors(R.color.soundmachine_main_background_color, R.color.modular_now_playing_footer_controls_tint_color, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the login background with smoothTransition true; onDestroyView switches back to
        // the main background when the view goes away.
        applyColors(R.color.soundmachine_login_background_color, R.color.modular_now_playing_footer_controls_tint_color, true);
    }

    /**
     * Passes the background and footer colors to the hosting activity.
     *
     * @param viewBackgroundColorId ID of the color to be used for the background
     * @param footerColorId         ID of the color to be used for the colors of the footer elements
     * @param smoothTransition      Flag passed on to the activity together with the colors
     */
    private void applyColors(int viewBackgroundColorId, int footerColorId, boolean smoothTransition) {
        // Skipped when the fragment is detached. The cast requires the host activity to be a
        // PlayFiAppCompatActivityWithMasterVolume; any other host throws ClassCastException.
        if (getActivity() != null) {
            ((PlayFiAppCompatActivityWithMasterVolume) getActivity()).applyFooterColors(viewBackgroundColorId, footerColorId, smoothTransition);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.style.Theme_SoundMachine;
    }

    @Override
    protected boolean isPasswordMasked() {
        return true;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.soundmachine.login_fail";
    }

    @Override
    protected String getFooterText() {
        return "https://sound-machine.com/dtsplayfi";
    }

    @Override
    protected String getUsernameKey() {
        return "com.solrovia.playfi.sdk.soundmachine.username";
    }

    @Override
    protected String getPasswordKey() {
        return "com.solrovia.playfi.sdk.soundmachine.password";
    }

    @Override
    protected BackgroundTask<String, Void, ?> createBackgroundTask() {
        // A new task for each attempt; its doInBackground reads params[0] as the username and
        // params[1] as the password, so the caller must pass at least those two values.
        return new SignInTask();
    }

    // Launches the reset password screen.
    @Override
    protected void onPostLogin() {
        Intent startResetPwd = new Intent("com.solrovia.playfi.soundmachine.launch_reset_password_fragment");
        localBroadcastManager.sendBroadcast(startResetPwd);
    }

    @Override
    protected String getServiceName() {
        return null;
    }

    @Override
    protected String getCancelAction() {
        return "com.solrovia.playfi.soundmachine.login_progress";
    }

    /**
     * A private class to execute the login in background
     */

    private class SignInTask extends PriorityTask<String, Void, SoundMachineErrorCode> {

        /**
         * Set in doInBackground and read in onPostExecute; the username is copied into the result
         * arguments when the fragment has arguments.
         */
        String username;
        String password;
        /**
         * Server-side error details taken from a SoundMachineException; stays null when no
         * exception is thrown.
         */
        com.solrovia.playfi.sdk.soundmachine.models.Error errorDetails;
        AccountDetails accountDetails;

        @Override
        protected void onPreExecute() {
            cancelLogin();
        }

        @Override
        protected SoundMachineErrorCode doInBackground(String... params) {
            // Default result; only a caught exception replaces it.
            SoundMachineErrorCode result = PLAYFI_SOUND_MACHINE_SUCCESS;
            username = params[0];
            password = params[1];
            try {
                // When the fragment is detached no request is made: accountDetails stays null and
                // the result stays SUCCESS, which onPostExecute then handles in its failure
                // branch.
                if (getActivity() != null) {
                    accountDetails = SoundMachineManager.getInstance().getAccountDetails(username, password);
                }

            } catch (SoundMachineException e) {
                Logger.debug("SoundMachine", " SoundMachineException in Login !!!! ");
                e.printStackTrace();
                // Both values are kept on the task for onPostExecute: the details feed the message
                // and the bundle, and the enum becomes loginStatus.
                errorDetails = e.getErrors();
                result = e.getErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(SoundMachineErrorCode result) {
            // Reset first so a code from an earlier failed attempt never survives a later result.
            loginStatus = PLAYFI_SOUND_MACHINE_SUCCESS;
            // Success requires both a SUCCESS code and non-null account details; anything else
            // takes the failure branch.
            if ((result == PLAYFI_SOUND_MACHINE_SUCCESS && accountDetails != null)) {
                Intent authResultIntent = new Intent();

                // Two success paths: with no arguments, autoplay may start before a plain success
                // broadcast; with arguments, the bundle is returned in the broadcast and autoplay
                // is not started.
                if (getArguments() == null) {
                    // Autoplay needs both the id and type to be non-blank; a type other
                    // than "playlist" or "mix" plays nothing but still broadcasts success.
                    if (getActivity() != null && org.apache.commons.lang3.StringUtils.isNotBlank(accountDetails.getAutoplayId()) && org.apache.commons.lang3.StringUtils.isNotBlank(accountDetails.getAutoplayType())) {
                        // Start the account's autoplay content
                        if (accountDetails.getAutoplayType().equals("playlist")) {
                            // Only the id and an empty name are set on the Playlist before it goes
                            // to startLoadIfFree with 0 and true, along with a
                            // LocalBroadcastManager taken from the application context.
                            Playlist playlist = new Playlist();
                            playlist.setId(accountDetails.getAutoplayId());
                            playlist.setName("");
                            com.solrovia.playfi.soundmachine.ui.SoundMachineManager.getInstance().startLoadIfFree(playlist, 0, ContentType2.PLAYLIST, true,
                                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity().getApplicationContext()));
                        } else if (accountDetails.getAutoplayType().equals("mix")) {
                            // Same as the playlist case, but with a Mix and ContentType2.MIX.
                            Mix mix = new Mix();
                            mix.setId(accountDetails.getAutoplayId());
                            mix.setName("");
                            com.solrovia.playfi.soundmachine.ui.SoundMachineManager.getInstance().startLoadIfFree(mix, 0, ContentType2.MIX, true,
                                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity().getApplicationContext()));
                        }
                    }
                    // Sent whether or not autoplay was started.
                    authResultIntent.setAction("com.solrovia.playfi.soundmachine.login_success");
                    localBroadcastManager.sendBroadcast(authResultIntent);
                } else { /* Bundle of arguments exists, so pass it back together with the username */
                    Bundle arguments = getArguments();
                    // The fragment's own arguments bundle is modified in place and attached as
                    // extras, so the receiver gets everything passed in plus the username.
                    arguments.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", username);
                    authResultIntent.putExtras(arguments);
                    authResultIntent.setAction("com.solrovia.playfi.soundmachine.login_success");
                    localBroadcastManager.sendBroadcast(authResultIntent);
                }

            } else /* Authentication failed */ {
                // INVALID_ACTIONS returns at once: loginStatus stays SUCCESS, no message is
                // reported and enableForm is not reached.
                if (result != PLAYFI_SOUND_MACHINE_INVALID_ACTIONS) {

                    loginStatus = result;
                    Bundle bundle = new Bundle();
                    // Error details go into the bundle only when they carry a message; the
                    // login-status code is always added.
                    if (errorDetails != null && errorDetails.getErrorMessage() != null) {
                        bundle.putSerializable("com.solrovia.playfi.soundmachine.extra.error_code", errorDetails);
                    }
                    bundle.putSerializable("com.solrovia.playfi.soundmachine.extra.login_fail_error_code", loginStatus);
                    if (getView() != null) {
                        // Default message, resolved only while the view exists.
                        errorMessage = getString(R.string.SoundMachine_Login_Incorrect_Credentials);
                    }

                    // A server-supplied message overrides the default; for example, details
                    // carrying a message replace the incorrect-credentials text.
                    if (errorDetails != null && errorDetails.getErrorMessage() != null) {
                        errorMessage = errorDetails.getErrorMessage();
                    }
                    onLoginResult(errorMessage, bundle);
                }
                else
                    return;

            }
            /* Enable the form again */
            enableForm();
        }
    }
}
