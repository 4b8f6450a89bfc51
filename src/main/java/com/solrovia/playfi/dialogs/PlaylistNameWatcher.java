/*
 * Forwards every edit of the playlist name field to the listener's onAlbumNameChanged as a String.
 * The before and after callbacks do nothing.
 */
package com.solrovia.playfi.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

import com.solrovia.playfi.Logger;

/**
 * Watching when the text changed & notify the listener
 */
final class PlaylistNameWatcher implements  TextWatcher{
    final PlaylistDialogs.AddToPlaylistDialogListener listener;
    PlaylistNameWatcher(PlaylistDialogs.AddToPlaylistDialogListener listener){ this.listener = listener; }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger.verbose("PlaylistHelper", "createCreateNewPlaylistDialog - onTextChanged - s: " + s + ", start: "
                + start + ", before: " + before + ", count: " + count);
        // With no listener, the change is only logged.
        if(listener != null){
            // Null text is passed on as the empty string, so the listener never receives null.
            if(s == null){
                s = "";
            }
            listener.onAlbumNameChanged(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
