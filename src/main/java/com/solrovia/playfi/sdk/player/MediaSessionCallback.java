/*
 * Media-session callback that turns transport controls into app broadcasts. Play and pause both
 * send the same play/pause action. Skip next and skip previous send their actions only when the
 * player allows skipping for the stored session. Each action string is the package name directly
 * followed by a fixed suffix, the same form NotificationActionReceiver compares against.
 */
package com.solrovia.playfi.sdk.player;

import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;

class MediaSessionCallback
        extends MediaSessionCompat.Callback {

    final PlayerSingleton player;
    /**
     * Kept as an Object and passed unchanged to the player's skip checks.
     */
    final Object session;

    MediaSessionCallback(PlayerSingleton player, Object session) {
        this.player = player;
        this.session = session;
    }

    @Override
    public void onPause() {
        SdkLogger.info("MediaSession",
                       "onPause()");

        super.onPause();

        // Pausing and playing broadcast one identical action, so the handling side tells them
        // apart only by the current playback state.
        final Intent playpauseIntent = new Intent(this.player.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_PLAYPAUSE_BUTTON");
        this.player.context.sendBroadcast(playpauseIntent);
    }

    @Override
    public void onPlay() {
        SdkLogger.info("MediaSession",
                       "onPlay()");

        super.onPlay();

        final Intent playpauseIntent = new Intent(this.player.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_PLAYPAUSE_BUTTON");
        this.player.context.sendBroadcast(playpauseIntent);
    }

    @Override
    public void onSkipToNext() {
        SdkLogger.info("MediaSession",
                       "onSkipToNext()");

        super.onSkipToNext();
        // A disallowed skip broadcasts nothing, though the superclass call above has already run.
        if (this.player.isSkipNextAllowed(this.session)) {
            final Intent nextIntent = new Intent(this.player.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_NEXT_BUTTON");
            this.player.context.sendBroadcast(nextIntent);
        }
    }

    @Override
    public void onSkipToPrevious() {
        SdkLogger.info("MediaSession",
                       "onSkipToPrevious()");

        super.onSkipToPrevious();
        if (this.player.isSkipPreviousAllowed(this.session)) {
            final Intent nextIntent = new Intent(this.player.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_PREVIOUS_BUTTON");
            this.player.context.sendBroadcast(nextIntent);
        }
    }
}
