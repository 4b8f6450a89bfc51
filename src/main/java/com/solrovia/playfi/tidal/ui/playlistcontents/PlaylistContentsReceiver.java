/*
 * Routes playlist broadcasts to the contents fragment that created it, reloading or renaming that
 * fragment as each action needs. The fragment's shouldHandleEvents flag gates the task-failed,
 * add, track-delete and rename actions, while a concurrent-delete failure and a playlist deletion
 * are handled regardless.
 */
package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.TidalUiManager;

class PlaylistContentsReceiver extends BroadcastReceiver {
    final PlaylistContentsFragment fragment;

    PlaylistContentsReceiver(final PlaylistContentsFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if(fragment.shouldHandleEvents() && (action.equals("com.solrovia.playfi.tidal.task_failed") || action.equals("com.solrovia.playfi.tidal.add_to_playlist_success") || action.equals("com.solrovia.playfi.tidal.delete_playlist_track_success"))) {
            // Clears the result set and reloads only when removeIfContains returns true for this
            // playlist's UUID.
            if(TidalUiManager.getInstance().getSessionManager().removeIfContains("PlaylistContentsFragment", fragment.playlistUuid)){
                fragment.setResultSet((TrackResultSet) null);
                fragment.reloadListView();
            }
        }else if(action.equals("com.solrovia.playfi.tidal.delete_playlist_track_concurrent_fail")){
            // This branch reloads without consulting shouldHandleEvents or the session manager.
            fragment.setResultSet((TrackResultSet) null);
            fragment.reloadListView();
        }else if(fragment.shouldHandleEvents() && action.equals("com.solrovia.playfi.tidal.rename_playlist_success")){
            // A rename broadcast without a name extra is ignored, leaving the header and ETag
            // unchanged.
            if (!intent.hasExtra("com.solrovia.playfi.tidal.extra.playlist_name")){
                return;
            }
            fragment.playlistName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_name");
            if (fragment.getArguments() != null ){
                // The name is also stored in the arguments, which onCreate reads it from.
                fragment.getArguments().putString("com.solrovia.playfi.tidal.extra.playlist_name", fragment.playlistName);
            }
            // update the etag
            if (fragment.getResultSet() !=null){
                fragment.getResultSet().setEtag(intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_e_tag"));
            }
            fragment.reinitializeHeader();

        }else if(action.equals("com.solrovia.playfi.tidal.delete_playlist_success")){
            String uuid = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_uuid");
            if (fragment.playlistUuid.equals(uuid)) {
                // the deleted playlist is the one shown here, so pop this page
                intent.setAction("com.solrovia.playfi.tidal.pop_playlist_edit_fragment");
                // The received intent itself is rebroadcast with the pop action, so its extras,
                // including the UUID, go with it.
                fragment.getBroadcastManager().sendBroadcast(intent);

            }


        }
    }
}
