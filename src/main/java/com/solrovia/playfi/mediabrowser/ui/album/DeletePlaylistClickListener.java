/*
 * Dialog button handler that deletes the fragment's current playlist through its library manager
 * and then navigates back. It does this only after the local-media permission check passes.
 */
package com.solrovia.playfi.mediabrowser.ui.album;

import android.app.Activity;
import android.content.DialogInterface;

import com.philips.playfi.R;

class DeletePlaylistClickListener implements DialogInterface.OnClickListener {
    final SongsOfAPlaylistFragment fragment;
    final Activity activity;

    DeletePlaylistClickListener(SongsOfAPlaylistFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // double check permissions before accessing the playlist db.
        if (!fragment.getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            // Without the permission the playlist is left untouched and no back navigation
            // happens.
            return;
        }

        // Remove the playlist
        fragment.libraryManager.deletePlaylist(fragment.playlist);

        // Pop off the stack
        activity.onBackPressed();
    }
}
