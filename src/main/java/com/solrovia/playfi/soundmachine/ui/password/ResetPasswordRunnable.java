/*
 * Sends the reset request for one username on a worker thread through the fragment's
 * SoundMachineManager. A SoundMachineException is only printed, and no result reaches the user
 * interface.
 */
package com.solrovia.playfi.soundmachine.ui.password;

import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;

class ResetPasswordRunnable implements Runnable {

    final ResetPasswordClickListener listener;
    final String username;

    ResetPasswordRunnable(ResetPasswordClickListener listener, String username) {
        this.listener = listener;
        this.username = username;
    }

    @Override
    public void run() {
        try {
            listener.fragment.soundMachineManager.resetPassword(username);
        } catch (SoundMachineException e) {
            e.printStackTrace();
        }
    }
}
