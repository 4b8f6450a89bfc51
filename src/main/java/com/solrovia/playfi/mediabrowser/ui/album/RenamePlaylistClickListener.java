/*
 * Positive-button handler for the rename dialog. After a permission check it reads the typed name
 * and rejects blank names itself. Otherwise it asks the library manager to rename the fragment's
 * playlist and maps the returned code to an error dialog or a UI refresh. On success the action
 * bar title is set from the playlist object's name after the call, and the fragment updates genre
 * tracks and reloads its list.
 */
package com.solrovia.playfi.mediabrowser.ui.album;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Click Listener for the rename playlist dialog
 */
class RenamePlaylistClickListener implements DialogInterface.OnClickListener {
    final SongsOfAPlaylistFragment fragment;
    final EditText editText;
    final Activity activity;

    RenamePlaylistClickListener(SongsOfAPlaylistFragment fragment, EditText EditText, Activity activity) {
        this.fragment = fragment;
        this.editText = EditText;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // double check permissions before accessing the playlist db.
        if (!fragment.getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            // Without the permission nothing is read, renamed or shown.
            return;
        }

        String playlistName = this.editText.getText().toString();
        Logger.info(fragment.logTag, "renamePlaylistDialog - playlist name: \"" + playlistName + "\"");

        // check name
        if (StringUtils.isBlank(playlistName)) {
            // An empty or whitespace-only name, as judged by StringUtils.isBlank, never reaches
            // the library manager and is reported as invalid rather than duplicate.
            fragment.showInvalidNameDialog(false);
        } else {
            // The id is read before renamePlaylist is called, and that value is what reaches
            // updateGenreTrack.
            long id = fragment.playlist.getId();
            int returnValue = fragment.libraryManager.renamePlaylist(fragment.playlist, playlistName);

            // The branches test two failure codes: -1 shows the invalid-name dialog and -2 the
            // duplicate-name one. Any other value is treated as success and is passed to
            // updateGenreTrack with the id.
            if (returnValue == -1) {
                Logger.info(fragment.logTag, "renamePlaylistDialog - invalid name");

                fragment.showInvalidNameDialog(false);
            } else if (returnValue == -2) {
                Logger.info(fragment.logTag, "renamePlaylistDialog - duplicate name");

                fragment.showInvalidNameDialog(true);
            } else {
                // update the UI
                Logger.info(fragment.logTag, "renamePlaylistDialog - valid!");

                if (fragment.playlist != null) {
                    // The title changes only when the host is an AppCompatActivity with a support
                    // action bar; in every other case the genre update and list reload still run.
                    if (activity instanceof AppCompatActivity) {
                        AppCompatActivity parentActivity = (AppCompatActivity) activity;
                        if (parentActivity.getSupportActionBar() != null) {
                            parentActivity.getSupportActionBar().setTitle(fragment.playlist.getName());
                        }
                    }
                } else {
                    Logger.error(fragment.logTag, "mPlaylist == null !!!");
                }

                fragment.updateGenreTrack(id, returnValue);
                fragment.reloadListView();
            }
        }
    }
}
