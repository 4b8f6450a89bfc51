/*
 * On a dialog button click, clears the session's pending playback check. It then sends a local
 * broadcast, through the owner panel's broadcast manager, asking to pop back to the fragment
 * tagged ModuleFragment.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.AppSession;

class PopToModuleFragmentListener implements DialogInterface.OnClickListener {

    final AddRemoveSwitchSpeakersPanel owner;

    PopToModuleFragmentListener(AddRemoveSwitchSpeakersPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppSession.getInstance().setPendingPlaybackCheck(false);

        //launch intent to pop back to the module fragment
        Intent intent = new Intent();
        // The action string and the tag-argument key must match what the receiver of pop requests
        // registers for, or the broadcast is ignored.
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
        owner.localBroadcastManager.sendBroadcast(intent);
    }
}
