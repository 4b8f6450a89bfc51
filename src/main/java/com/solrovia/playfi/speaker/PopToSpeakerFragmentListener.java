/*
 * On a dialog button click, clears the session's pending playback check and broadcasts a pop
 * request for the ModuleFragment tag through the ZoneFragment's broadcastManager.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.AppSession;

class PopToSpeakerFragmentListener implements DialogInterface.OnClickListener {

    final ZoneFragment owner;

    PopToSpeakerFragmentListener(ZoneFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppSession.getInstance().setPendingPlaybackCheck(false);

        //launch intent to pop back to the module fragment
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
        // Reads the owner's broadcastManager at click time, so that field must already be set when
        // the button is pressed.
        owner.broadcastManager.sendBroadcast(intent);
    }
}
