/*
 * Handles OK on a general error alert by branching on the owner's error code. Device-disabled,
 * inactive-user and device-not-found codes send the user to the login screen, while a timeout or
 * licensing restriction sends them back to the main menu, with the licensing case first unmuting
 * and stopping all playback. Both routes go out as local broadcasts on the owner's broadcast
 * manager.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.pandora2.ErrorCode;
import com.solrovia.playfi.pandora2.PlaybackManager;

class GeneralErrorClickListener implements DialogInterface.OnClickListener {

    final PandoraAlertDialogFragment owner;

    GeneralErrorClickListener(PandoraAlertDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Based on the error code, take the appropriate actions.
        if (owner.errorMessageIndex == ErrorCode.ERROR_DEVICE_DISABLED.getCode() ||
                owner.errorMessageIndex == ErrorCode.USER_NOT_ACTIVE.getCode() ||
                owner.errorMessageIndex == ErrorCode.DEVICE_NOT_FOUND.getCode()) {

            // Only this branch dismisses explicitly; for the other codes the alert's default close
            // on a button press applies.
            dialog.dismiss();
            // Go to the login fragment
            Intent intent = new Intent("com.solrovia.playfi.pandora.login_fragment");
            // The extra tells the login screen to handle this as a licensing-restrictions error.
            intent.putExtra("com.solrovia.playfi.pandora.extra.handle_licensing_restrictions_error", true);
            owner.localBroadcastManager.sendBroadcast(intent);
        } else if (owner.errorMessageIndex == ErrorCode.CONNECTION_TIMEOUT.getCode() ||
                owner.errorMessageIndex == ErrorCode.LICENSING_RESTRICTIONS.getCode()) {
            if(owner.errorMessageIndex == ErrorCode.LICENSING_RESTRICTIONS.getCode()) {
                PlaybackManager.getInstance().setMuted(false);
                PlaybackManager.getInstance().stopAll();
            }
            // Navigate back to the main menu
            Intent intent = new Intent("com.solrovia.playfi.pandora.navigate_back_to_main_menu");
            owner.localBroadcastManager.sendBroadcast(intent);
        }

    }

}
