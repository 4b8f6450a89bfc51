/*
 * Positive-button handler for the name dialog. It reads the typed name, starts an
 * AddToPlaylistTask that creates the playlist and then adds the item, flags the playlists listing
 * for an update, and closes the dialog and the fragment.
 */
package com.solrovia.playfi.rhapsody.ui.playlist;

import android.content.DialogInterface;
import android.widget.EditText;

import com.solrovia.playfi.Logger;

class CreatePlaylistClickListener implements DialogInterface.OnClickListener {

    final AddToPlaylistFragment fragment;
    final EditText editText;

    CreatePlaylistClickListener(AddToPlaylistFragment fragment, EditText text) {
        this.fragment = fragment;
        this.editText = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = editText.getText().toString();
        Logger.info("temp3", "createNewPlaylistDialog - playlist name: \"" + name + "\"");
        // A blank or whitespace-only name starts nothing and keeps the draft.
        if (org.apache.commons.lang3.StringUtils.isBlank(name)) return;
        // The empty id is replaced inside the task by the created playlist's id, because createNew
        // is true.
        fragment.new AddToPlaylistTask("", name, true).execute();
        fragment.navigator.addUpdate("MyMusicPlaylistsFragment", null);
        try {
            dialog.dismiss();
            fragment.dismiss();

            // The draft is cleared only if dismissing did not throw.
            fragment.playlistNameDraft = "";
        } catch(Exception e) {}
    }

}
