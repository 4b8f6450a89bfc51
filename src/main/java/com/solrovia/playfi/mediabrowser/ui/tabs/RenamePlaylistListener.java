/*
 * Renames one playlist using the text in an EditText. After the permission gate, a blank name
 * shows the invalid-name dialog with reason BLANK. Otherwise the playlist manager's rename result
 * picks INVALID, DUPLICATE or success. On success the owner is given the old and new playlist ids
 * and reloads its list. The stored position is passed to every showInvalidNameDialog call.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.DialogInterface;
import android.widget.EditText;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.localmedia.Playlist2;

class RenamePlaylistListener implements DialogInterface.OnClickListener {

    final PlaylistsFragment owner;
    final EditText editText;
    final int position;
    final Playlist2 playlist;

    RenamePlaylistListener(PlaylistsFragment fragment, EditText editText, int position, Playlist2 playlist) {
        owner = fragment;
        this.editText = editText;
        this.position = position;
        this.playlist = playlist;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!owner.getPermissionHelper().hasAllPermissions() && (!owner.menuVisible || !owner.getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement))) {
            return;
        }
        // get the name from the view
        String newName = editText.getText().toString();
        Logger.info("temp3", "renamePlaylistDialog - playlist name: \"" + newName + "\"");
        // check if the name is valid
        if (org.apache.commons.lang3.StringUtils.isBlank(newName)) {
            owner.showInvalidNameDialog(PlaylistsFragment.InvalidNameReason.BLANK, position);
        } else {
            // The old id is read before renaming because updatePlaylistId needs both the old id
            // and the id the rename returns.
            long id = playlist.getId();
            int outcome = owner.playlistManager.renamePlaylist(playlist, newName);
            // -1: invalid name, -2: duplicate name, otherwise the new playlist id
            if (outcome == -1) {
                Logger.info(owner.logTag, "renamePlaylistDialog - invalid name");
                owner.showInvalidNameDialog(PlaylistsFragment.InvalidNameReason.INVALID, position);
            } else if (outcome == -2) {
                Logger.info(owner.logTag, "renamePlaylistDialog - duplicate name");
                owner.showInvalidNameDialog(PlaylistsFragment.InvalidNameReason.DUPLICATE, position);
            } else {
                Logger.info(owner.logTag, "renamePlaylistDialog - valid!");
                // Example: renaming playlist 12 with a result of 37 calls updatePlaylistId(12,
                // 37).
                owner.updatePlaylistId(id, outcome);
                // reload the list to show the renamed playlist
                owner.reloadListView();
            }
        }
    }
}
