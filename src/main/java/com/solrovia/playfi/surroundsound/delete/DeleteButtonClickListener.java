/*
 * Handles taps on the fragment's action button by branching on the owner fragment's current delete
 * state. In the complete state it leaves the flow, picking the destination from the owner and the
 * update manager. In the troubleshoot state it opens a help page in the browser. Any other state
 * does nothing.
 */
package com.solrovia.playfi.surroundsound.delete;

import static com.solrovia.playfi.Logger.debug;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.update.UpdateManager;

/**
 * Button listener that performs tasks based on the current DeleteState.
 */
class DeleteButtonClickListener implements View.OnClickListener {

    final RearDeleteFragment owner;

    DeleteButtonClickListener(RearDeleteFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        boolean updateEntry, updateAvailable;
        switch (owner.state) {
            case DELETE_COMPLETE_STATE:
                // Clean up
                debug(owner.tag, "Delete Finished");
                updateEntry = owner.shouldUpdateEntry();
                // The pending-update query runs only when an entry update is wanted. If
                // shouldUpdateEntry is true and no update is pending, the app pops to the module
                // screen. If it is true with an update pending, or if it is false, the app returns
                // to the surround sound list.
                updateAvailable = updateEntry ? UpdateManager.getInstance().hasPendingUpdate() : false;
                if (updateEntry && !updateAvailable) {
                    owner.popToModuleFragment();
                } else {
                    owner.popToSurroundSoundList();
                }
                break;
            case DELETE_TROUBLESHOOT_STATE:
                // Open the troubleshoot page.
                debug(owner.tag, "Delete Failed, Launch Troubleshoot website");
                Uri uri = Uri.parse("https://speaker-support.example/faq_home.html");
                AppSession.openUrl(v.getContext(), uri);
                break;
        }
    }

}
