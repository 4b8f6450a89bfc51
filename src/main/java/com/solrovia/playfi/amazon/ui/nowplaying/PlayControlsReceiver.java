package com.solrovia.playfi.amazon.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives update_play_controls and hide_progress_dialog for the Amazon radio now-playing screen:
 * the first updates its play controls, the second hides its progress dialog.
 */
class PlayControlsReceiver extends BroadcastReceiver {

    final NowPlayingRadioFragment fragment;

    PlayControlsReceiver(NowPlayingRadioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.solrovia.playfi.amazon.hide_progress_dialog".equals(intent.getAction())) {
            fragment.dismissProgressDialog();
        } else {
            fragment.updateAllControls();
        }
    }
}
