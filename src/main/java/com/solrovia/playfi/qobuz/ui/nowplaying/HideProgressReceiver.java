package com.solrovia.playfi.qobuz.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that hides the now playing progress dialog and refreshes the play controls once the
 * requested playback has started.
 */
class HideProgressReceiver extends BroadcastReceiver {
    final QobuzNowPlayingFragment fragment;

    HideProgressReceiver(QobuzNowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.dismissProgressDialog();
        fragment.updateAllControls();
    }
}
