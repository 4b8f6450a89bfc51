/*
 * Asks a playlist task dialog to open by sending an in-process broadcast that carries a fixed
 * action and extras for task type, title, playlist id and playlist name. Delete sends task type 1
 * and create sends task type 0. A receiver registered for the action with LocalBroadcastManager
 * reads these extras. The class keeps no state, so one instance can serve any number of calls.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.Context;
import android.content.Intent;

import com.philips.playfi.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PlaylistDialogHelper {

    // PUBLIC SCOPE
    // ========================================================================================================

    public void deletePlaylist(Context context, String playlistID, String playlistName) {

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction(getPlaylistTaskAction());
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_task_type", 1);
        // Here the title extra holds the int string resource id, while createPlaylist puts the
        // resolved String under the same key, so a receiver must read this key according to the
        // task type.
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_task_title", R.string.Rhapsody_DeleteAlertTitle);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_id", playlistID);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_name", playlistName);
        // LocalBroadcastManager delivers only within this app process, and if no receiver is
        // registered for the action the request is silently dropped.
        broadcastManager.sendBroadcast(intent);
    }

    public void createPlaylist(Context context, String playlistID, String playlistName) {

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction(getPlaylistTaskAction());
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_task_type", 0);
        // The title is resolved to text here from the context's resources before it is sent.
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_task_title", context.getResources().getString(R.string.Rhapsody_PlaylistNameTitle));
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_id", playlistID);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_name", playlistName);
        broadcastManager.sendBroadcast(intent);
    }

    // PRIVATE SCOPE
    // ========================================================================================================

    private String getPlaylistTaskAction() {
        // Both public methods use this one action, so both reach the same receiver, which tells
        // them apart by the task type extra.
        return "com.solrovia.playfi.rhapsody.my_music_playlist_task_dialogfragment";
    }
}
