/*
 * Forwards every edit of the single-song new-playlist name field to the optional listener's
 * onNameChanged as a plain String; with no listener it only logs.
 */
package com.solrovia.playfi.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.dialogs.PlaylistDialogs.PlaylistDialogListener;

final class NewPlaylistNameWatcher implements TextWatcher {
    final PlaylistDialogListener listener;

    NewPlaylistNameWatcher(PlaylistDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger.verbose("PlaylistHelper", "createCreateNewPlaylistDialog - onTextChanged - s: " + s + ", start: " + start + ", before: " + before + ", count: " + count);
        if(listener != null){
            // A null sequence is passed on as an empty string, so toString() is never called on
            // null.
            if(s == null){
                s = "";
            }
            listener.onNameChanged(s.toString());
        }
    }

    /**
     * TextWatcher requires these two methods; nothing is done in them.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
