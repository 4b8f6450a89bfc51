/*
 * Sends a fixed intent as a local broadcast through the fragment's broadcast manager each time its
 * view is clicked.
 */
package com.solrovia.playfi.kkbox.ui.library;

import android.content.Intent;
import android.view.View;

class LaunchIntentClickListener implements View.OnClickListener {

    final Intent intent;
    final MyPlaylistsFragment playlistFragment;

    LaunchIntentClickListener(MyPlaylistsFragment playlistFragment,Intent intent) {
        this.playlistFragment = playlistFragment;
        this.intent = intent;
    }

    @Override
    public void onClick(View view) {
        // The intent built at construction is sent again on each click.
        playlistFragment.getBroadcastManager().sendBroadcast(intent);
    }
}
