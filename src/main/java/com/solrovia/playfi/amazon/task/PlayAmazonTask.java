/*
 * Starts Amazon playback on the current zone as a background task and reports progress and outcome
 * to the UI through local broadcasts. onPreExecute announces loading and, when
 * AmazonPlaybackManager holds a selected speaker, reserves a free zone for it. doInBackground then
 * waits for that zone, or for the active current zone, to pair before starting either one playable
 * or a list. onPostExecute unpairs the zone after an UNSUPPORTED result, broadcasts success or
 * failure, and then notifies the optional callback. The needsSpeaker and speaker fields carry
 * state from onPreExecute into the later steps, so the steps must run in that order.
 */
package com.solrovia.playfi.amazon.task;

import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.amazon.ui.AmazonActivity;
import com.solrovia.playfi.amazon.ui.AmazonPlaybackManager;
import com.solrovia.playfi.sdk.amazon.AmazonConfig;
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

import java.util.ArrayList;
import java.util.List;

public class PlayAmazonTask extends BackgroundTask<Void, Void, FileCheckError> implements TakeoverHelper.PairingCounter {

    private final AmazonManager amazonManager = AmazonManager.getInstance();
    private final AppSession playerSettings = AppSession.getInstance();
    /**
     * Set in onPreExecute when a speaker was selected. It is also set after the active zone fails
     * to pair, so that onPostExecute unpairs it.
     */
    private boolean needsSpeaker;
    /**
     * The zone to pair: the one from pairToFreeZone when a speaker was selected, otherwise the
     * session's current zone.
     */
    private ZoneId speaker;

    private final Playable playable;
    /**
     * Read only in PLAYALL mode; playable is read only in PLAYABLE mode.
     */
    private final ArrayList<Playable> playables;
    private final boolean repeat;
    private final AmazonConfig.ContentMode playMode;
    private final ContainerInfo2 playOptions;
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;
    private final PlaybackCallback callback;
    /**
     * Set when playback throws; onPostExecute sends it instead of the result's error resource.
     */
    private AmazonException playError;

    public PlayAmazonTask(Playable playable, ArrayList<Playable> playables, AmazonConfig.ContentMode playMode, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster, PlaybackCallback callback, boolean repeat, ContainerInfo2 playOptions) {
        this.playable = playable;
        this.broadcaster = broadcaster;
        this.callback = callback;
        this.repeat = repeat;
        this.playables = playables;
        this.playMode = playMode;
        this.playOptions = playOptions;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.now_playing_loading_fragment");
        broadcaster.sendBroadcast(intent);

        // The selected speaker is read on the calling thread; if pairToFreeZone returns null,
        // doInBackground fails at once with UNSUPPORTED.
        DeviceGroup currentSpeaker = AmazonPlaybackManager.getInstance().getCurrentSpeaker();
        if (currentSpeaker != null) {
            needsSpeaker = true;
            speaker = TakeoverHelper.pairToFreeZone(currentSpeaker);
        }
    }

    @Override
    protected FileCheckError doInBackground(Void... args) {
        // Returned unchanged if playMode matches neither case or the first attempt throws.
        FileCheckError result = FileCheckError.INVALID_URL;

        if (needsSpeaker && speaker == null) {
            return FileCheckError.UNSUPPORTED;
        }

        //Create the speaker, and wait for it to be paired.
        if (needsSpeaker) {
            final AmazonPlaybackManager apm = AmazonPlaybackManager.getInstance();
            DeviceGroup currentSpeaker = apm.getCurrentSpeaker();
            List<DeviceGroup> amazonSpeakers = apm.getSpeakerList();
            // The speaker is read again here. If it was cleared after onPreExecute, pairing is
            // skipped and the task fails.
            boolean connected = currentSpeaker != null && TakeoverHelper.waitForPairing(speaker, currentSpeaker, amazonSpeakers, this);
            if (!connected) {
                return FileCheckError.UNSUPPORTED;
            }
            // Reached only after pairing succeeds; a failed pairing returns before the manager's
            // speaker is changed.
            apm.setSpeaker(null, null);
        } else {
            PlayFiController cntrl = PlayFiController.getInstance();
            speaker = playerSettings.getCurrentZone();
            // An inactive current zone is played to without waiting for pairing.
            if (cntrl.isZoneActive(speaker)) {
                boolean connected = TakeoverHelper.waitForPairing(speaker, null, null, this);
                if (!connected) {
                    // Set so that onPostExecute unpairs the zone after this failure.
                    needsSpeaker = true;
                    return FileCheckError.UNSUPPORTED;
                }
            }
        }


        try {
            switch (playMode) {
                case PLAYALL:
                    int errorCount = 0;
                    int busyCount = 0;
                    int i = 0;
                    // Tries the playables in order until one starts. PLAYER_IS_BUSY retries the
                    // same item after one second without advancing until the busy waits run out,
                    // after which it counts as an error, and any other error moves to
                    // the next item. With 3 playables that all fail, there are 3 attempts and
                    // errorCount ends at 3.
                    do {
                        // Each attempt targets the session's current zone, not the speaker field.
                        result = amazonManager.startPlayback(playables.get(i), playerSettings.getCurrentZone(), repeat, playOptions);
                        if (result == FileCheckError.NO_ERROR) {
                            break;
                        } else if (result == FileCheckError.PLAYER_IS_BUSY) {
                            // busyCount is never reset between items, so the ten one-second waits
                            // are shared by the whole list rather than given to each item.
                            if (busyCount < 10) {
                                busyCount++;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e1) {
                                    // An interrupt ends only the current wait; the loop carries on
                                    // with the same item.
                                    e1.printStackTrace();
                                }

                            } else {
                                errorCount++;
                                i++;
                            }
                        } else {
                            errorCount++;
                            i++;
                        }
                    } while ((errorCount < 20) && (errorCount < playables.size()));
                    break;
                case PLAYABLE:
                    // There is no busy retry here; a PLAYER_IS_BUSY result is returned as it is.
                    result = amazonManager.startPlayback(playable, playerSettings.getCurrentZone(), repeat, playOptions);
                    break;
            }
        } catch (AmazonException e) {
            e.printStackTrace();
            // result keeps the last value an attempt returned, or INVALID_URL if none returned
            // before the exception.
            playError = e;

        }
        return result;

    }

    @Override
    public boolean isCancelled3() {
        // This task is passed to waitForPairing as its PairingCounter, and this reports the task's
        // own cancelled state.
        return isCancelled();
    }

    @Override
    protected int getPriority() {
        return 5;
    }

    @Override
    protected void onPostExecute(FileCheckError result) {
        super.onPostExecute(result);

        // Only a zone this task reserved, or failed to pair, is unpaired, and only for
        // UNSUPPORTED; other failures leave the pairing in place.
        if (needsSpeaker && result == FileCheckError.UNSUPPORTED && speaker != null) {
            TakeoverHelper.unpairZone(speaker);
        }


        if (result == FileCheckError.NO_ERROR) {
            Intent i = new Intent("com.solrovia.playfi.amazon.now_playing_fragment");
            broadcaster.sendBroadcast(i);
        } else {
            Intent i = new Intent("com.solrovia.playfi.amazon.now_playing_failure");
            // A stored exception takes precedence over the result code; ERROR_IN_CHECKTYPE with no
            // exception sends the failure intent with no error extra.
            if (playError != null) {
                i.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", playError);
            } else if (result != FileCheckError.ERROR_IN_CHECKTYPE) {
                i.putExtra("com.solrovia.playfi.amazon.extra.error_code", AmazonActivity.getFileFormatErrorRes(result));
            }
            broadcaster.sendBroadcast(i);
        }

        if (callback != null) {
            // Called after the broadcast on success and failure alike.
            callback.onPlaybackDone();
        }
    }
}
