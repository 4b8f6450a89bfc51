package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

class NowPlayingDialogKeyListener implements DialogInterface.OnKeyListener {

    final GooglePlayMusicNowPlayingActivity activity;

    NowPlayingDialogKeyListener(GooglePlayMusicNowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back and search keys are consumed here; every other key keeps the dialog's default
        // key handling.
        return ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_SEARCH));
    }
}
