/*
 * Starts playback of a request on a zone as a background task and reports the outcome by local
 * broadcasts. Before the background step runs, it broadcasts a loading action and chooses a zone:
 * if a source is selected it pairs to a free zone, otherwise it uses the current zone. In the
 * background, it waits for any pairing to finish and then calls startPlayback with retries. On the
 * UI thread afterwards, it undoes a pairing it made if the result is UNSUPPORTED. It then
 * broadcasts the now playing action on success or the failure action with an error, and finally
 * invokes the optional callback.
 */
package com.solrovia.playfi.playback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineManager;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.soundmachine.ui.SoundMachineActivity;
import com.solrovia.playfi.soundmachine.ui.a.ActionListener;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

/**
 * Starts playback in the background, pairing zones first when needed, and broadcasts
 * either the now playing or the failure action with the result.
 */
public class PlaybackTask extends BackgroundTask<Integer, Void, FileCheckError> implements TakeoverHelper.PairingCounter {

    private final Object request;
    private final ContentType2 source;
    private final ActionListener callback;
    /**
     * Passed unchanged into the success broadcast.
     */
    private final boolean isNewPlayback;
    private final LocalBroadcastManager broadcastManager;
    private final AppSession playerSettings;
    private final SoundMachineManager soundMachine;
    /**
     * True when this task owns a pairing that must complete before playback. doInBackground also
     * sets it after a failed wait on an active zone, so that onPostExecute unpairs that zone.
     */
    private boolean speakerSetupPending;
    /**
     * Either the zone returned by pairToFreeZone, which can be null when pairing cannot be set up,
     * or the current zone when no source is selected.
     */
    private ZoneId speakerSession;
    /**
     * Set only for PLAYFI_SOUND_MACHINE_ERROR. When it is non-null, the failure broadcast carries
     * this exception instead of a string resource id.
     */
    private SoundMachineException lastException;

    public PlaybackTask(Object request, ContentType2 source, boolean isNewPlayback, ActionListener callback, LocalBroadcastManager broadcastManager) {
        this.request = request;
        this.source = source;
        this.broadcastManager = broadcastManager;
        this.playerSettings = AppSession.getInstance();
        this.isNewPlayback = isNewPlayback;
        this.soundMachine = SoundMachineManager.getInstance();
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Intent intent = new Intent();
        // Sent before any pairing or playback work, so listeners hear about loading first.
        intent.setAction("com.solrovia.playfi.soundmachine.now_playing_loading_fragment");
        broadcastManager.sendBroadcast(intent);
        // Pairing starts only when a source is selected. With no source, speakerSetupPending stays
        // false and speakerSession is the current zone.
        final DeviceGroup currentZone = com.solrovia.playfi.soundmachine.ui.SoundMachineManager.getInstance().getCurrentSource();
        if (currentZone != null) {
            speakerSetupPending = true;
            // A null result is not handled here; doInBackground turns it into UNSUPPORTED.
            speakerSession = TakeoverHelper.pairToFreeZone(currentZone);
        } else {
            speakerSession = playerSettings.getCurrentZone();
        }
    }

    @Override
    protected FileCheckError doInBackground(Integer... params) {
        //if we want to takeover a zone and didn't setup the session
        if (speakerSetupPending && speakerSession == null) {
            return FileCheckError.UNSUPPORTED;
        }
        // Check if we are takeover or creating speaker group
        if (speakerSetupPending) {
            final com.solrovia.playfi.soundmachine.ui.SoundMachineManager sourceSelectionManager = com.solrovia.playfi.soundmachine.ui.SoundMachineManager.getInstance();
            final DeviceGroup source = sourceSelectionManager.getCurrentSource();
            final List<DeviceGroup> queue = sourceSelectionManager.getQueue();
            //if the selected source is not available or pairing fails
            if (source == null || !TakeoverHelper.waitForPairing(speakerSession, source, queue, this)) {
                return FileCheckError.UNSUPPORTED;
            }
            //wipe current selection queue
            sourceSelectionManager.setSourceAndQueue(null, null);
        } else if (PlayFiController.getInstance().isZoneActive(speakerSession) && !TakeoverHelper.waitForPairing(speakerSession, null, null, this)) {//pairing to playing zone
            // Flagging the pairing lets onPostExecute unpair this active zone, because the result
            // is UNSUPPORTED and the session is non-null.
            speakerSetupPending = true;
            return FileCheckError.UNSUPPORTED;
        }

        FileCheckError error;
        // busyCount limits the waits on PLAYER_IS_BUSY, while loopCount counts only the other
        // errors. Busy results do not advance loopCount.
        int busyCount = 0, loopCount = 0;
        try {
            do {
                // Plays on the session's current zone, which can differ from speakerSession.
                error = soundMachine.startPlayback(request, source, playerSettings.getCurrentZone());
                if (error == FileCheckError.NO_ERROR) {
                    break;
                }

                if (error == FileCheckError.PLAYER_IS_BUSY) {
                    // Retries a busy player up to ten times, one second apart. An 11th busy result
                    // leaves the loop and returns PLAYER_IS_BUSY, so the loop makes at most 30
                    // calls in total, for example 10 busy plus 20 other errors.
                    if (busyCount < 10) {
                        busyCount++;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                } else if (error == FileCheckError.UNSUPPORTED) {
                    break;
                } else {
                    loopCount++;
                }
            } while (loopCount < 20);
        } catch (SoundMachineException ex) {
            if (ex.getErrorEnum() == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_ERROR) {
                lastException = ex;
            }
            // Any SoundMachineException ends the attempts and reports INVALID_URL, whatever its
            // error code.
            error = FileCheckError.INVALID_URL;
        }

        return error;
    }

    /**
     * Reports whether this task has been cancelled.
     */
    @Override
    public boolean isCancelled3() {
        // Exposes this task's cancellation through the PairingCounter interface, which is the type
        // this task is passed as to waitForPairing.
        return isCancelled();
    }

    @Override
    protected void onPostExecute(FileCheckError error) {
        super.onPostExecute(error);

        // Unpairs only on UNSUPPORTED and only when this task set up the pairing. Other errors
        // leave the pairing in place, and a null session means nothing was paired.
        if (speakerSetupPending && error == FileCheckError.UNSUPPORTED && speakerSession != null) {
            TakeoverHelper.unpairZone(speakerSession);
        }
        if (error == FileCheckError.NO_ERROR) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.soundmachine.now_playing_fragment");
            intent.putExtra("com.solrovia.playfi.soundmachine.extra.cancellable", true);
            intent.putExtra("com.solrovia.playfi.soundmachine.extras.is_new_playback", isNewPlayback);
            broadcastManager.sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.soundmachine.now_playing_failure");
            if (lastException != null) {
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.error_code_enum", lastException);
            } else {
                // Converts the result into a string resource id for the receiver to display.
                final int errorValue = SoundMachineActivity.getFileErrorStringRes(error);
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.error_code", errorValue);
            }
            broadcastManager.sendBroadcast(intent);
        }
        // Runs after either broadcast, whether playback succeeded or failed.
        if (callback != null) {
            callback.onAction();
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }

}
