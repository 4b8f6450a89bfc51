/*
 * Deletes one fixed playlist through the owner's playlist manager and then reloads the owner's
 * list. It first applies the tabs' permission gate: lacking permissions, it stops when the owner
 * is hidden or when checkPermission returns false.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.DialogInterface;

import com.philips.playfi.R;
import com.solrovia.playfi.localmedia.Playlist2;

class PlaylistClickListener implements DialogInterface.OnClickListener {

    final PlaylistsFragment owner;
    final Playlist2 playlist;

    PlaylistClickListener(PlaylistsFragment fragment, Playlist2 playlist) {
        owner = fragment;
        this.playlist = playlist;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int ii) {
        if (!owner.getPermissionHelper().hasAllPermissions() && (!owner.menuVisible || !owner.getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement))) {
            return;
        }
        // delete the selected playlist and notify list
        owner.playlistManager.deletePlaylist(playlist);
        // The reload follows the deletion so the removed playlist no longer shows.
        owner.reloadListView();
    }
}
