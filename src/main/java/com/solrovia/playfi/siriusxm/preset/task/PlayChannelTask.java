/*
 * Plays a SiriusXM channel in three phases that share state through fields. onPreExecute
 * broadcasts the loading screen and picks the target zone. doInBackground waits for any pairing
 * and then calls playChannel. onPostExecute undoes a failed pairing, broadcasts the success or
 * failure screen and finally notifies the listener. usesSpeaker, speakerCallback and lastException
 * carry results from one phase to the next, so the phases must run in that order.
 */
package com.solrovia.playfi.siriusxm.preset.task;

import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.siriusxm.SiriusXmActivity;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

/**
 * Plays a channel. When a speaker is already in use, a free zone is paired first; if pairing fails the
 * Now Playing failure screen is broadcast, otherwise the Now Playing channel screen.
 */
public class PlayChannelTask extends BackgroundTask<Void, Void, FileCheckError> implements TakeoverHelper.PairingCounter {
    private final SiriusXmManager siriusXmManager;
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private final Channel channel;
    private final AppSession settings;
    private final TaskFinishedListener listener;
    /**
     * Holds the zone being paired to, or else the current zone; null on the speaker path makes
     * doInBackground return UNSUPPORTED.
     */
    private ZoneId speakerCallback;
    /**
     * When set and the result is UNSUPPORTED, onPostExecute unpairs speakerCallback.
     */
    private boolean usesSpeaker;
    /**
     * Set only when playChannel throws, so the failure broadcast carries the exception instead of
     * a message resource ID.
     */
    private SiriusXMException lastException;

    public PlayChannelTask(Channel channel, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager, TaskFinishedListener listener) {
        this.channel = channel;
        this.broadcastManager = broadcastManager;
        this.listener = listener;
        settings = AppSession.getInstance();
        siriusXmManager = SiriusXmManager.getInstance();
    }

    /**
     * Loading screen and establish notion of pairing
     */
    @Override
    protected void onPreExecute() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.siriusxm.now_playing_loading_fragment");
        broadcastManager.sendBroadcast(intent);
        DeviceGroup group = siriusXmManager.getPrimaryZone();
        if (group != null) {
            //currently playing to a speaker, try to pair to another speaker to transport to
            usesSpeaker = true;
            speakerCallback = TakeoverHelper.pairToFreeZone(group);
        } else {
            speakerCallback = settings.getCurrentZone();
        }
    }

    /**
     * Waits for the pairing (or checks that none is needed), then starts playback of the channel.
     */
    @Override
    protected FileCheckError doInBackground(Void... params) {
        // A speaker path with no zone to pair fails at once, before any waiting.
        if (usesSpeaker) {
            if (speakerCallback == null) {
                return FileCheckError.UNSUPPORTED;
            }
        }
        if (usesSpeaker) {
            DeviceGroup group = siriusXmManager.getPrimaryZone();
            List<DeviceGroup> arrayList = siriusXmManager.getZoneList();
            // The primary zone is re-read here, and this task is passed as the PairingCounter
            // whose isCancelled3 reports the task's cancellation.
            if (group == null || !TakeoverHelper.waitForPairing(speakerCallback, group, arrayList, this)) {
                return FileCheckError.UNSUPPORTED;
            }
            // After a successful pairing the manager's zones are cleared with nulls before
            // playback starts.
            siriusXmManager.setZones(null, null);
        } else if (PlayFiController.getInstance().isZoneActive(speakerCallback) && !TakeoverHelper.waitForPairing(speakerCallback, null, null, this)) {
            usesSpeaker = true;
            return FileCheckError.UNSUPPORTED;
        }
        try {
            // Playback targets the session's current zone as read at this moment, not
            // speakerCallback.
            return siriusXmManager.playChannel(channel, settings.getCurrentZone());
        } catch (SiriusXMException e) {
            lastException = e;
            e.printStackTrace();
            // Any SiriusXMException is reported as INVALID_METADATA, and the exception is kept for
            // the failure screen.
            return FileCheckError.INVALID_METADATA;
        }
    }

    @Override
    public boolean isCancelled3() {
        return isCancelled();
    }

    @Override
    protected void onPostExecute(FileCheckError errorCode) {
        Logger.debug("PlayChannelTask", "onPostExecute: called with " + errorCode);

        // Only UNSUPPORTED undoes the pairing; an INVALID_METADATA result keeps it.
        if (usesSpeaker && errorCode == FileCheckError.UNSUPPORTED) {
            if (speakerCallback != null) {
                TakeoverHelper.unpairZone(speakerCallback);
            }
        }
        // Only NO_ERROR opens the channel screen, flagged as a new playback request. Every other
        // code, UNSUPPORTED included, goes to the failure screen.
        if (errorCode == FileCheckError.NO_ERROR) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.siriusxm.now_playing_channel_fragment");
            intent.putExtra("com.solrovia.playfi.siriusxm.extra.is_new_playback_request", true);
            broadcastManager.sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.siriusxm.now_playing_failure");
            if (lastException != null) {

                intent.putExtra("com.solrovia.playfi.siriusxm.extra.error_code_enum", lastException);
            } else {
                // Without an exception, SiriusXmActivity maps the error code to a message resource
                // ID.
                intent.putExtra("com.solrovia.playfi.siriusxm.extra.error_code", SiriusXmActivity.getFileFormatErrorResId(errorCode));
            }
            broadcastManager.sendBroadcast(intent);
        }
        // The listener, if any, runs only after the result broadcast has been sent.
        if (listener != null) {
            listener.onTaskFinished();
        }
    }

    @Override
    protected int getPriority() {
        // This matches PlayEpisodeTask; the favorite tasks use 3.
        return 5;
    }
}
