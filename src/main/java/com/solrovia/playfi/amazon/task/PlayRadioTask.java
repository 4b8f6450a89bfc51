/*
 * Starts a single Amazon radio playable on the current zone in the background, using the same
 * zone-pairing steps as the on-demand playback task. onPreExecute broadcasts loading and reserves
 * a free zone when a speaker is selected. doInBackground pairs that zone, or waits on the active
 * current zone, and then calls playPlayable once with no retry. onPostExecute unpairs the zone
 * after UNSUPPORTED, broadcasts the radio now-playing intent or the failure intent, and then calls
 * the callback.
 */
package com.solrovia.playfi.amazon.task;

import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.amazon.ui.AmazonActivity;
import com.solrovia.playfi.amazon.ui.AmazonPlaybackManager;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.sdk.amazon.ContainerInfo2;
import com.solrovia.playfi.sdk.amazon.Playable;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

public class PlayRadioTask extends BackgroundTask<Integer, Void, FileCheckError> implements TakeoverHelper.PairingCounter {

    private final AmazonManager amazonManager = AmazonManager.getInstance();
    private final AppSession playerSettings = AppSession.getInstance();
    /**
     * True when a speaker was selected in onPreExecute, or after the active zone failed to pair;
     * in either case onPostExecute may unpair speaker.
     */
    private boolean needsSpeaker;
    private ZoneId speaker;

    private final Playable playable;
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;
    private final com.solrovia.playfi.amazon.task.PlaybackCallback callback;
    private final ContainerInfo2 playOptions;
    private AmazonException playError;

    public PlayRadioTask(Playable playable, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster, com.solrovia.playfi.amazon.task.PlaybackCallback callback, ContainerInfo2 playOptions) {
        this.broadcaster = broadcaster;
        this.callback = callback;
        this.playable = playable;
        this.playOptions = playOptions;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.now_playing_loading_fragment");
        broadcaster.sendBroadcast(intent);

        DeviceGroup currentSpeaker = AmazonPlaybackManager.getInstance().getCurrentSpeaker();
        if (currentSpeaker != null) {
            needsSpeaker = true;
            // If this returns null, doInBackground returns UNSUPPORTED before any pairing.
            speaker = TakeoverHelper.pairToFreeZone(currentSpeaker);
        }
    }

    @Override
    protected FileCheckError doInBackground(Integer... integers) {
        if (needsSpeaker && speaker == null) {
            return FileCheckError.UNSUPPORTED;
        }

        //Create the speaker, and wait for it to be paired.
        if (needsSpeaker) {
            final AmazonPlaybackManager apm = AmazonPlaybackManager.getInstance();
            DeviceGroup currentSpeaker = apm.getCurrentSpeaker();
            List<DeviceGroup> amazonSpeakers = apm.getSpeakerList();
            // The speaker is read again. If it was cleared since onPreExecute, the task fails
            // without pairing.
            boolean connected = currentSpeaker != null && TakeoverHelper.waitForPairing(speaker, currentSpeaker, amazonSpeakers, this);
            if (!connected) {
                return FileCheckError.UNSUPPORTED;
            }
            // Reached only when pairing succeeded.
            apm.setSpeaker(null, null);
        } else {
            PlayFiController cntrl = PlayFiController.getInstance();
            speaker = playerSettings.getCurrentZone();
            // Only an active zone is waited on; an inactive one is played to directly.
            if (cntrl.isZoneActive(speaker)) {
                boolean connected = TakeoverHelper.waitForPairing(speaker, null, null, this);
                if (!connected) {
                    // Marks the task so onPostExecute unpairs the zone.
                    needsSpeaker = true;
                    return FileCheckError.UNSUPPORTED;
                }
            }
        }

        try {
            // Plays on the session's current zone, and the result goes to onPostExecute unchanged.
            return amazonManager.playPlayable(playable, playerSettings.getCurrentZone(), playOptions);
        } catch (AmazonException e) {
            e.printStackTrace();
            playError = e;
            // An exception maps to INVALID_URL, but onPostExecute reports the stored exception
            // instead of that code.
            return FileCheckError.INVALID_URL;
        }
    }

    @Override
    public boolean isCancelled3() {
        // This task is passed to waitForPairing as its PairingCounter, and this reports the task's
        // cancelled state.
        return isCancelled();
    }

    @Override
    protected int getPriority() {
        return 5;
    }

    @Override
    protected void onPostExecute(FileCheckError result) {
        super.onPostExecute(result);

        // Unpairs only when this task reserved the zone or failed to pair it, and the result is
        // UNSUPPORTED.
        if (needsSpeaker && result == FileCheckError.UNSUPPORTED && speaker != null) {
            TakeoverHelper.unpairZone(speaker);
        }

        if (result == FileCheckError.NO_ERROR) {
            // Success uses the radio now-playing action, unlike the on-demand playback task.
            Intent i = new Intent("com.solrovia.playfi.amazon.radio_now_playing_fragment");
            broadcaster.sendBroadcast(i);
        } else {
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.amazon.now_playing_failure");
            // The exception is preferred; for ERROR_IN_CHECKTYPE with no exception, the intent
            // carries no error extra.
            if (playError != null) {
                i.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", playError);
            } else if (result != FileCheckError.ERROR_IN_CHECKTYPE) {
                i.putExtra("com.solrovia.playfi.amazon.extra.error_code", AmazonActivity.getFileFormatErrorRes(result));
            }

            broadcaster.sendBroadcast(i);
        }

        if (callback != null) {
            // Runs after the broadcast on both success and failure.
            callback.onPlaybackDone();
        }

    }
}
