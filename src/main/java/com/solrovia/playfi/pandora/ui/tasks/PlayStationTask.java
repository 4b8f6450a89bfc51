/*
 * Plays a station after making sure the target zone is paired, then reports the result through
 * local broadcasts and a CompletionCallback. onPreExecute optionally asks for the loading screen
 * and, when the playback manager reports a current DeviceGroup, marks hasZone and asks
 * TakeoverHelper for a free zone. doInBackground waits for pairing either with that device or,
 * when there was none, with the current zone if it is active, then creates the player.
 * onPostExecute unpairs the zone when pairing failed and, only while the manager is connected,
 * broadcasts success or failure and calls the callback.
 */
package com.solrovia.playfi.pandora.ui.tasks;

import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.pandora.ui.PandoraActivity;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.pandora2.Station2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

/**
 * Async task to play a station.
 */
public class PlayStationTask extends BackgroundTask<Void, Void, FileCheckError> implements TakeoverHelper.PairingCounter {

    private final PlaybackManager pandoraManager;
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private final AppSession playerManager;
    private final Station2 station;
    private final boolean showLoading;
    private final CompletionCallback callback;
    /**
     * True when a failed play must unpair the zone: set in onPreExecute when a current device
     * existed, or in doInBackground when waiting on an active current zone failed.
     */
    private boolean hasZone;
    private ZoneId zone;

    public PlayStationTask(boolean showLoading, Station2 station, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager, CompletionCallback callback) {
        this.pandoraManager = PlaybackManager.getInstance();
        this.playerManager = AppSession.getInstance();
        this.station = station;
        this.broadcastManager = broadcastManager;
        this.callback = callback;
        this.showLoading = showLoading;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showLoading) {
            // Launch the loading screen
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.pandora.now_playing_loading_fragment");
            broadcastManager.sendBroadcast(intent);
        }

        DeviceGroup currentDevice = pandoraManager.getCurrentTrack();
        if (currentDevice != null) {
            hasZone = true;
            zone = TakeoverHelper.pairToFreeZone(currentDevice);
        }
    }

    @Override
    protected FileCheckError doInBackground(Void... params) {
        // A current device existed but no free zone was found for it, so there is nothing to pair
        // and the task fails early.
        if (hasZone && zone == null) {
            return FileCheckError.UNSUPPORTED;
        }
        if (hasZone) {
            // The device and track list are read again here rather than reused from onPreExecute;
            // if the device is now null, success stays false and the task fails.
            DeviceGroup currentUPnpDevice = pandoraManager.getCurrentTrack();
            List<DeviceGroup> trackList = pandoraManager.getTrackList();
            boolean success = false;
            if (currentUPnpDevice != null) {
                success = TakeoverHelper.waitForPairing(zone, currentUPnpDevice, trackList, this);
            }
            if (!success){
                return FileCheckError.UNSUPPORTED;
            }
            pandoraManager.setPlaylist(null, null);
        }
        else if (PlayFiController.getInstance().isZoneActive(zone = playerManager.getCurrentZone())) {
            boolean success = TakeoverHelper.waitForPairing(zone, null, null, this);
            if (!success) {
                // Setting hasZone here makes onPostExecute unpair this zone, the same as after a
                // failed device pairing.
                hasZone = true;
                return FileCheckError.UNSUPPORTED;
            }
        }
        try {
            return pandoraManager.createPlayer(station, playerManager.getCurrentZone());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only when createPlayer threw; any exception becomes ERROR_IN_CHECKTYPE, which
        // onPostExecute reports as a failure.
        return FileCheckError.ERROR_IN_CHECKTYPE;
    }

    @Override
    public boolean isCancelled3() {
        return isCancelled();
    }

    @Override
    protected void onPostExecute(FileCheckError result) {
        super.onPostExecute(result);

        if (hasZone && result == FileCheckError.UNSUPPORTED) {
            if (zone != null) {
                TakeoverHelper.unpairZone(zone);
            }
        }

        // When the manager is not connected, no broadcast is sent and the callback is not called,
        // whatever the result.
        if (pandoraManager.isConnected()) {
            // Launch the now playing screen
            if (FileCheckError.NO_ERROR == result) {
                // Send a local broadcast to show the now playing fragment
                Intent intent = new Intent("com.solrovia.playfi.pandora.now_playing_fragment");
                intent.putExtra("com.solrovia.playfi.pandora.is_new_playback", true);
                broadcastManager.sendBroadcast(intent);
            } else {
                // Send a local broadcast to show an error to the user
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.pandora.now_playing_failure");
                // The failure broadcast carries a resource id that PandoraActivity maps from the
                // result.
                intent.putExtra("com.solrovia.playfi.pandora.extra.error_code", PandoraActivity.getFileFormatErrorResId(result));
                broadcastManager.sendBroadcast(intent);
            }
            // Notify the callback of completion
            if (callback != null) {
                callback.onComplete();
            }
        }

    }

    @Override
    protected int getPriority() {
        return 5;
    }
}
