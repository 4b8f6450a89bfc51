/*
 * Local broadcast receiver that the fragment registers for two actions. After a favorite task
 * succeeds, it invalidates the activity's options menu so onPrepareOptionsMenu redraws the
 * favorite icon. On a Next button update, it sets the podcast Next control according to
 * hideOverlay.
 */
package com.solrovia.playfi.tunein.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

/**
 * The BroadcastReceiver for the NowPlayingFragment
 */
class NowPlayingReceiver extends BroadcastReceiver {

    final NowPlayingFragment fragment;

    NowPlayingReceiver(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A switch on a null String throws NullPointerException, so the action must be set; the
        // registered filter delivers only intents carrying its actions.
        switch (intent.getAction()) {
            case "com.solrovia.playfi.tunein.favorite_task_success":
                // check if we have an activity and it was not just detached
                if (fragment.getActivity() != null) {
                    fragment.getActivity().invalidateOptionsMenu();
                }
                break;
            case "com.solrovia.playfi.tunein.update_next_button":
                // Refresh the state of the Next button for podcasts
                if (fragment.isProgressHidden() == NowPlayingFragment.ContentType.PODCAST) {
                    if (fragment.hideOverlay()) {
                        fragment.setControlState(fragment.getControlView(AbstractNowPlayingFragment.PlaybackControl.NEXT_TRACK), false, true);
                    } else {
                        fragment.setControlState(fragment.getControlView(AbstractNowPlayingFragment.PlaybackControl.NEXT_TRACK), true, false);
                    }
                }
                break;
        }
    }


}
