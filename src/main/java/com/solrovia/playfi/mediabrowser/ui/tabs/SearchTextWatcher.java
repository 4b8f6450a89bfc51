/*
 * Mirrors each change of an input field into the owner's renameText field and logs the text; a
 * null sequence stores null. The before and after callbacks do nothing, so renameText holds the
 * latest full text.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.text.Editable;
import android.text.TextWatcher;

import com.solrovia.playfi.Logger;

class SearchTextWatcher implements TextWatcher {

    final PlaylistsFragment owner;

    SearchTextWatcher(PlaylistsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        Logger.debug(owner.logTag, "onTextChanged - [" + text + "]");
        owner.renameText = text != null ? text.toString() : null;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
