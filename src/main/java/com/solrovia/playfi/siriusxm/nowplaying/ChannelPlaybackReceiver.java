package com.solrovia.playfi.siriusxm.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.siriusxm.LiveType;

/**
 *   Broadcast receiver to update the Now Playing view with updates for an SiriusXM channel.
 */
class ChannelPlaybackReceiver extends BroadcastReceiver {

    final LiveChannelFragment fragment;

    /**
     * Keeps a strong reference to the fragment it updates. LiveChannelFragment registers a new
     * instance in onStart and unregisters it in onStop.
     */
    ChannelPlaybackReceiver(LiveChannelFragment liveChannelFragment) {
        fragment = liveChannelFragment;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().contentEquals("com.solrovia.playfi.siriusxm.now_playing_channel_update_elapsed_time")) {
            // The status value counts down, so the position counts up from it. For example, a
            // status of 600 reports 18000 - 600 = 17400. The duration is passed as 0.
            int currentPosition = 18000 - fragment.siriusXmManager.getLiveOffset();
            fragment.onPositionChanged(fragment.playFiPreferences.getCurrentZone(), MediaSourceType.SIRIUSXM_RADIO, currentPosition, 0);
        } else if (intent.getAction().contentEquals("com.solrovia.playfi.siriusxm.on_live_playback_task_completed")) {
            // remove the progress dialog whether or not playback succeeded
            fragment.dismissProgressDialog();
            //update live button once live playback succeeded
            if (intent.getBooleanExtra("com.solrovia.playfi.siriusxm.is_playback_successful", false)
                    && fragment.siriusXmManager.getLiveType() == LiveType.LIVE) {
                // The live controls are shown only when playback succeeded and the manager reports
                // LIVE. A failed attempt only dismisses the dialog.
                fragment.showLiveControls();
            }
        }
    }
}
