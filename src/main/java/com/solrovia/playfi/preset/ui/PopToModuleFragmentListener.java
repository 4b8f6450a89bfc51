/*
 * Dialog click listener that clears the session's pending playback check and then broadcasts,
 * through the fragment's local broadcast manager, a request to pop back to the screen tagged
 * ModuleFragment.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.AppSession;

class PopToModuleFragmentListener implements DialogInterface.OnClickListener {

    final BaseListFragment fragment;

    PopToModuleFragmentListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) { //Pops back to the module screen
        // The flag is cleared before the broadcast goes out, so it is already false when the pop
        // request is sent.
        AppSession.getInstance().setPendingPlaybackCheck(false);

        final Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        serviceIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
        fragment.localBroadcastManager.sendBroadcast(serviceIntent);
    }
}
