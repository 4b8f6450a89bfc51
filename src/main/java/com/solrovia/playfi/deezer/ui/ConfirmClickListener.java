/*
 * Runs the confirmed action of an AlertDialogFragment, chosen by its task enum, then dismisses the
 * dialog and clears the fragment's cached reference. Some actions broadcast a local intent, such
 * as log out, album or artist content removal, or navigation back to the main menu. Others start
 * work directly from values in the fragment arguments. DELETE_ALBUM_CONTENT leads to
 * AlbumContentsReceiver, which performs the album favorite update.
 */
package com.solrovia.playfi.deezer.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.models.Playlist;
import com.solrovia.playfi.deezer.tasks.DeletePlaylistTask;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment fragment;

    ConfirmClickListener(AlertDialogFragment alertDialogFragment) {
        fragment = alertDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (fragment.task) {

            case LOGOUT: {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.deezer.log_out");
                fragment.broadcastManager.sendBroadcast(intent);
                break;
            }

            case DELETE_PLAYLIST:

                if (fragment.getArguments() != null) {
                    // A missing or null playlist extra skips the deletion silently, but the dialog
                    // is still dismissed below.
                    Playlist editPlaylist = (Playlist) fragment.getArguments().getSerializable("com.solrovia.playfi.deezer.extra.playlist_object");
                    if (editPlaylist != null) {
                        new DeletePlaylistTask(editPlaylist, fragment.getString(R.string.Playlist_Deleted), fragment.context).execute();
                    }
                }
                break;

            case DELETE_ALBUM_CONTENT: {
                Intent localIntent = new Intent("com.solrovia.playfi.deezer.launch_delete_album_task");
                fragment.broadcastManager.sendBroadcast(localIntent);
                break;
            }

            case DELETE_ARTIST_CONTENT: {
                Intent localIntent = new Intent("com.solrovia.playfi.deezer.launch_delete_artist_task");
                fragment.broadcastManager.sendBroadcast(localIntent);
                break;
            }

            case DELETE_ALBUM:
                if (fragment.getArguments() != null) {
                    // Menu title, album id and album name all come from the arguments; a missing
                    // id is read as 0.
                    DeezerSingleton.getInstance().getAlbumLoader(fragment.context).toggleAlbumFavorite(
                            fragment.getArguments().getString("com.solrovia.playfi.deezer.extra.menu_item_title"),
                            fragment.getArguments().getLong("com.solrovia.playfi.deezer.extra.album_id"),
                            fragment.getArguments().getString("com.solrovia.playfi.deezer.extra.album_name"));
                }
                break;

            case DELETE_ARTIST:
                if (fragment.getArguments() != null) {
                    // The is_artist flag defaults to true when the argument is absent.
                    DeezerSingleton.getInstance().getSearchLoader(fragment.context).toggleFavorite(
                            fragment.getArguments().getString("com.solrovia.playfi.deezer.extra.menu_item_title"),
                            fragment.getArguments().getLong("com.solrovia.playfi.deezer.extra.artist_id"),
                            fragment.getArguments().getString("com.solrovia.playfi.deezer.extra.artist_name"),
                            fragment.getArguments().getBoolean("com.solrovia.playfi.deezer.extra.is_artist", true));

                }
                break;

            case GENERAL_ERROR:
                // errorCode holds an enum ordinal, so it is compared with the ordinal. The hourly
                // skip limit keeps the user on the current screen, and every other error returns
                // to the main menu.
                if (fragment.errorCode != DeezerError.PLAYFI_DEEZER_HOURLY_SKIP_LIMIT_REACHED.ordinal()) {
                    Intent main = new Intent("com.solrovia.playfi.deezer.navigate_back_to_main_menu");
                    fragment.broadcastManager.sendBroadcast(main);
                }
                break;

            default:
                break;
        }

        // dismiss and clear the cached dialog reference
        dialog.dismiss();
        fragment.dialog = null;
    }

}
