/*
 * Holds its PlaylistNowPlayingFragment and, on the rename-success action, rewrites the host's
 * action bar title from the fragment's getTitleText. That text re-reads the playlist name from the
 * session. It also reapplies the fragment's home-as-up flag and action bar icon attribute.
 */
package com.solrovia.playfi.iheartradio.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

/**
 * {@link BroadcastReceiver} to register for playlist rename events to 
 * update the UI when a rename has been successful
 */
class PlaylistRenameReceiver extends BroadcastReceiver {
    
    final PlaylistNowPlayingFragment playlistFragment;

    PlaylistRenameReceiver(PlaylistNowPlayingFragment playlistFragment) {
        super();
        this.playlistFragment = playlistFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.solrovia.playfi.iheartradio.rename_playlist_success")) {
            FragmentActivity activity = playlistFragment.getActivity();
            // Does nothing once the fragment is detached, since getActivity then returns null and
            // fails the instanceof check.
            if (activity instanceof AppCompatActivity) {
                ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();

                if (ab != null) {
                    ab.setTitle(playlistFragment.getTitleText());

                    ab.setDisplayHomeAsUpEnabled(playlistFragment.getDisplayHomeAsUp());
                    ab.setIcon(playlistFragment.getActionBarColorAttr());
                }
            }
        }
    }

}
