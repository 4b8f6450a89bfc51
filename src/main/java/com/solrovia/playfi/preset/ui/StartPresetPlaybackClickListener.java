/*
 * Dialog click listener that starts preset playback on the owning fragment for any button clicked,
 * ignoring the dialog and button index.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;

class StartPresetPlaybackClickListener implements DialogInterface.OnClickListener {

    final BaseListFragment fragment;

    StartPresetPlaybackClickListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.startPresetPlayback();
    }
}
