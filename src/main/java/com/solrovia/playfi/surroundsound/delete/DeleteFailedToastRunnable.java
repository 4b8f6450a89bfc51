package com.solrovia.playfi.surroundsound.delete;

import android.widget.Toast;

/**
 * Runnable that displays the Rear Channel Delete Failed Toast and exits the fragment.
 */
class DeleteFailedToastRunnable implements Runnable {

    final RearDeleteFragment owner;

    DeleteFailedToastRunnable(RearDeleteFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        // Shows a short failure toast, then returns to the surround sound list.
        Toast.makeText(owner.context, "Rear Channel Delete Failed", Toast.LENGTH_SHORT).show();
        owner.popToSurroundSoundList();
    }

}
