/*
 * Re-registers the owning now-playing fragment as status, track and queue listener for its zone
 * when the speaker-reconnect broadcast arrives. Broadcasts that arrive while the owner is not
 * resumed are ignored. The owner must implement all three listener interfaces, or the casts below
 * throw.
 */
package com.solrovia.playfi.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.player.AlbumArtListener;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlaybackProgressListener;

/**
 * Broadcast Receiver for reconnecting to a speaker
 */
class PlaybackReconnectReceiver extends BroadcastReceiver {

    private final AbstractNowPlayingFragment owner;

    PlaybackReconnectReceiver(AbstractNowPlayingFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only handle if this Fragment is resumed.
        if (!owner.resumed) {
            return;
        }

        // Only this action triggers re-registration. An intent without an action makes getAction
        // return null, and this comparison then throws.
        if (intent.getAction().equals("com.solrovia.playfi.sdk.player.register_playback_callbacks_on_speaker_reconnect")) {
            owner.playerManager.addStatusListener((PlaybackMetadataListener) owner, owner.getZone());
            owner.playerManager.addTrackListener((PlaybackProgressListener) owner, owner.getZone());
            owner.playerManager.addQueueListener((AlbumArtListener) owner, owner.getZone());
        }
    }
}
