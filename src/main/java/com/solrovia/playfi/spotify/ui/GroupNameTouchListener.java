/*
 * While renaming, a touch on an empty name field fills it with the current group name, trimmed, so
 * the user can edit that name.
 */
package com.solrovia.playfi.spotify.ui;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

class GroupNameTouchListener implements View.OnTouchListener {

    final SpotifyGroupNameFragment fragment;

    GroupNameTouchListener(final SpotifyGroupNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        final CharSequence editBox = fragment.nameEdit.getText();
        if ((fragment.groupToRename != null) && TextUtils.isEmpty(editBox)) {
            fragment.nameEdit.setText(fragment.groupToRename.getName().trim());
        }
        // Returning false lets the field still handle the touch itself.
        return false;
    }
}
