package com.solrovia.playfi.amazon.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hides the progress dialog of the Amazon now-playing screen and updates its play controls when
 * the worker runnables report that their AmazonManager call returned.
 */
class HidePlayerProgressReceiver extends BroadcastReceiver {

    final NowPlayingFragment fragment;

    HidePlayerProgressReceiver(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.dismissProgressDialog();
        fragment.updateAllControls();
    }
}
