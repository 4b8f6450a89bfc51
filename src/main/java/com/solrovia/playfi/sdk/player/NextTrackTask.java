package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Next-track action from the notification, run against the player's current zone.
 */
class NextTrackTask implements Runnable {

    final NotificationActionReceiver owner;

    NextTrackTask(NotificationActionReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.player.markActivity();

        // Stays true for the whole run and is reset at the end; an exception before that leaves it
        // set.
        owner.nextTrackCalled = true;
        ZoneId theCurrentSource = owner.player.currentZone;

        //The next track command is ignored while a Pandora ad or SoundMachine ad is playing
        int theCurrentFocus = PlayFiController.getInstance().getZoneIndex(theCurrentSource);
        // A null pandora or soundMachine player counts as no ad, so the track advances.
        if (owner.player.getCurrentSource(theCurrentSource) ==
            MediaSourceType.PANDORA_MEDIA &&
            owner.player.zoneStates[theCurrentFocus]
            .pandora != null &&
            owner.player.zoneStates[theCurrentFocus]
            .pandora.hasNext()) {

            SdkLogger
                .warning("sdk.singleton",
                         "PlayFiPlayerSingleton - mNotificationButtonBroadcastReceiver - ignoring next track since it is a Pandora Ad!");

        } else if (owner.player.getCurrentSource(theCurrentSource) ==
            MediaSourceType.SOUNDMACHINE_MEDIA &&
            owner.player.zoneStates[theCurrentFocus]
            .soundMachine != null &&
            owner.player.zoneStates[theCurrentFocus]
            .soundMachine.isActive()) {

            SdkLogger
                .warning("sdk.singleton",
                         "PlayFiPlayerSingleton - mNotificationButtonBroadcastReceiver - ignoring next track since it is a SoundMachine Ad!");

        } else {
            owner.player.goToNextTrack(
               true, theCurrentSource, false);
        }

        // Runs after every branch, including an ignored ad: a repeating or paused zone with a
        // playable song is reported as played.
        if ((owner.player.isRepeatEnabled(theCurrentSource)||
             owner.player.isPairedStreamingPaused(theCurrentSource)) &&
             owner.player.getPlayableSong(theCurrentSource) != null){
            owner.player.onZonePlayed(theCurrentSource);
        }
        owner.nextTrackCalled = false;
    }
}
