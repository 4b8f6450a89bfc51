/*
 * Handles the next, previous, play/pause and close broadcasts sent from the player's notification
 * and media session. Each action takes one of two paths. When the player has a current track, it
 * acts on that track's master device through PlayFiController; otherwise it acts on the player's
 * current zone. While the player is loading, repeat presses are throttled against the time of the
 * last accepted press, kept per zone index in arrays and per track UDN in maps. On the zone path,
 * next and previous each run on a new thread, started only while that action's flag is false.
 */
package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides functionality for handling notification actions.
 */
class NotificationActionReceiver
        extends BroadcastReceiver {

    /**
     * Shared player state read on each receive: context, currentTrack, currentZone, isLoading and
     * lastUpdateTime.
     */
    final PlayerSingleton player;

    /**
     * Creates a new instance of this class
     * @param playerSingleton the PlayerSingleton to use
     */
    NotificationActionReceiver(PlayerSingleton playerSingleton) {
        this.player = playerSingleton;
    }

    /**
     * Set true here when the zone-path task is started; volatile because that task is given this
     * receiver and runs on its own thread.
     */
    volatile boolean nextTrackCalled = false;
    volatile boolean previousTrackCalled = false;

    // Last action times per zone index
    private final long[] playPauseTimes = new long[4];
    private final long[] nextTimes = new long[4];
    private final long[] previousTimes = new long[4];

    // Last action times per session
    private final Map<String, Long> playPauseTimesBySession = new HashMap<>();
    private final Map<String, Long> nextTimesBySession = new HashMap<>();
    private final Map<String, Long> previousTimesBySession = new HashMap<>();

    /**
     * Returns true to drop the action. Only while the player is loading, a press within
     * lastUpdateTime milliseconds of the last accepted one is dropped without updating the stored
     * time, so the window runs from the accepted press. With lastUpdateTime 1000 and an accepted
     * press at 5000, a press at 5800 is dropped and one at 6200 is accepted and recorded. Times
     * start at 0, so the first press passes. When not loading, nothing is throttled or recorded.
     * The index must be 0 to 3.
     */
    private boolean isThrottledForZone(long[] times, String action, int index) {
        if (this.player.isLoading) {
            long currentTime = System.currentTimeMillis();

            if (((currentTime - times[index])
                    <= this.player.lastUpdateTime)) {
                SdkLogger.info("sdk.singleton",
                               "PlayFiPlayerSingleton - Ignore Action [" + action
                                       + "] within [" + this.player.lastUpdateTime
                                       + "] seconds duration for Zone [" + index + "]");
                return true;
            }
            times[index] = currentTime;
        }
        return false;
    }

    /**
     * Same rule as the zone version, keyed by a session string instead of a zone index.
     */
    private boolean isThrottledForSession(final Map<String, Long> map, final String action, final String key) {
        if (this.player.isLoading) {
            long currentTime = System.currentTimeMillis();
            // A session with no entry counts as last pressed at time 0, so its first press always
            // passes.
            Long lastAction = map.get(key);

            if (((currentTime - (lastAction != null ? lastAction : 0)) <= this.player.lastUpdateTime)) {
                SdkLogger.info("sdk.singleton",
                               "PlayFiPlayerSingleton - Ignore Action [" + action
                                       + "] within [" + this.player.lastUpdateTime
                                       + "] seconds duration for Session [" + key + "]");
                return true;
            }
            map.put(key, currentTime);
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String receivedAction = intent.getAction();

        SdkLogger.verbose("sdk.singleton",
                          "PlayFiPlayerSingleton - mNotificationButtonBroadcastReceiver received action - "
                                  + receivedAction);

        // Computed for every action, although only the zone paths use it.
        int index = PlayFiController.getInstance().getZoneIndex(this.player.currentZone);

        // Without a context no action string can be built, so nothing is handled.
        if (this.player.context != null) {
            // Action strings are the package name directly followed by a fixed suffix, matching
            // how MediaSessionCallback builds them.
            if ((this.player.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_NEXT_BUTTON").equals(receivedAction)) {
                if (this.player.currentTrack != null) {
                    if (isThrottledForSession(this.nextTimesBySession, receivedAction, this.player.currentTrack.getUdn())) {
                        return;
                    }
                    // Local tracks go through throttling but otherwise get no next command.
                    if (!this.player.currentTrack.getLocal()) {
                        try {
                            PlayFiController.getInstance().sendNext(this.player.currentTrack.getMaster());
                        } catch (DeviceGroup.GroupException ex) {
                            SdkLogger.error("sdk.singleton", "PlayFiPlayerSingleton - next not supported: " + ex.getMessage());
                        }
                    }
                } else {
                    if (isThrottledForZone(this.nextTimes, receivedAction, index)) {
                        return;
                    }

                    SdkLogger.debug("sdk.singleton", "PlayFiPlayerSingleton - bAlreadyCalledNextTrack: " + this.nextTrackCalled);

                    // Only one next-track thread starts while the flag stays true; presses that
                    // pass throttling in the meantime do nothing.
                    if (!this.nextTrackCalled) {
                        this.nextTrackCalled = true;
                        Thread thread = new Thread(new NextTrackTask(this));
                        thread.start();
                    }
                }
            } else if ((this.player.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_PREVIOUS_BUTTON").equals(receivedAction)) {
                if (this.player.currentTrack != null) {
                    if (isThrottledForSession(this.previousTimesBySession, receivedAction, this.player.currentTrack.getUdn())) {
                        return;
                    }
                    if (!this.player.currentTrack.getLocal()) {
                        PlayFiController.getInstance().refreshDevice(this.player.currentTrack.getMaster());
                    }
                } else {
                    SdkLogger.debug("sdk.singleton", "PlayFiPlayerSingleton - bAlreadyCalledPreviousTrack: " + this.previousTrackCalled);

                    if (isThrottledForZone(this.previousTimes, receivedAction, index)) {
                        return;
                    }

                    // Same single-start guard as next, here for a RefreshTask thread.
                    if (!this.previousTrackCalled) {
                        this.previousTrackCalled = true;
                        final Thread thread = new Thread(new RefreshTask(this));
                        thread.start();
                    }
                }
            } else if ((this.player.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_PLAYPAUSE_BUTTON").equals(receivedAction)) {
                if (this.player.currentTrack != null) {
                    if (isThrottledForSession(this.playPauseTimesBySession, receivedAction, this.player.currentTrack.getUdn())) {
                        return;
                    }
                    if (!this.player.currentTrack.getLocal()) {
                        // One broadcast serves both play and pause, so the track's state picks the
                        // call; states other than the three listed send nothing.
                        switch (this.player.currentTrack.getPlaybackState()) {
                            case PLAYING:
                                PlayFiController.getInstance().addDevice(this.player.currentTrack.getMaster());
                                break;

                            case NOT_PLAYING:   // Fall-through
                            case PAUSED:
                                PlayFiController.getInstance().updateDevice(this.player.currentTrack.getMaster());
                                break;

                            default: // Do nothing
                                break;
                        }
                    }
                } else {
                    if (isThrottledForZone(this.playPauseTimes, receivedAction, index)) {
                        return;
                    }

                    // Recorded before any command, even when neither streaming state below holds.
                    this.player.markActivity();

                    // At most one of the two commands is sent, checked in this order.
                    if (this.player.isPairedStreaming(this.player.currentZone)) {
                        this.player.sendDeviceCommand(this.player.currentZone);
                    } else if (this.player.isPairedStreamingPaused(this.player.currentZone)) {
                        this.player.sendDeviceCommand2(this.player.currentZone);
                    }

                    // Both states are read again after the command rather than reusing the first
                    // result. onZonePlayed follows only when a playable song exists.
                    if (this.player.isPairedStreaming(this.player.currentZone)
                            || this.player.isPairedStreamingPaused(this.player.currentZone)) {

                        if (this.player.getPlayableSong(this.player.currentZone) != null) {
                            this.player.onZonePlayed(this.player.currentZone);
                        }
                    }
                }
            }
            else if ((this.player.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON").equals(receivedAction)) {
                SdkLogger.error("sdk.singleton",
                                "PlayFiPlayerSingleton - solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON received");

                if (this.player.currentTrack != null) {
                    try {
                        // Only the current track's master is reset; on a GroupException a short
                        // toast is shown through the application context.
                        PlayFiController.getInstance().resetDevice(this.player.currentTrack.getMaster());
                    } catch (DeviceGroup.GroupException ex) {
                        Toast.makeText(this.player.context.getApplicationContext(),
                                       "Close Not Supported",
                                       Toast.LENGTH_SHORT)
                             .show();
                    }
                } else {
                    // Without a current track, close tears down every zone. It marks a pending
                    // resume and sends the close_activity action over the local broadcast manager.
                    // Then, for each zone index, it reports an error string, clears the metadata,
                    // sends a device command and mutes the zone.
                    this.player.setPendingResume();

                    final Intent closeIntent = new Intent("com.solrovia.playfi.action.close_activity");
                    this.player.localBroadcastManager.sendBroadcast(closeIntent);

                    final PlayFiController controller = PlayFiController.getInstance();

                    // Walks the fixed indices 0 to 3, the same range the per-zone time arrays
                    // hold.
                    for (int j = 0; j < 4; j++) {
                        final ZoneId zone = controller.getZoneForIndex(j);

                        this.player.reportError("reset Metadata - initializeNotificationButtons");
                        // The cast picks the SongMetadata parameter type for the null argument.
                        this.player.setSongMetadata((SongMetadata)null, zone);
                        this.player.sendDeviceCommand(zone);
                        controller.muteZone(zone);
                    }
                }
            }
        }
    }
}
