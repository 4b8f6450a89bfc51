/*
 * Plays a SiriusXM episode in the same three phases as the channel task. onPreExecute shows the
 * loading screen and picks or pairs a target zone. doInBackground waits for pairing and calls
 * playEpisode. onPostExecute unpairs on UNSUPPORTED, broadcasts the outcome and calls the
 * listener. A successful start of an unstarted or finished episode also triggers a
 * consumption-icon refresh.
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
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.siriusxm.SiriusXmActivity;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

public class PlayEpisodeTask extends BackgroundTask<Void, Void, FileCheckError> implements TakeoverHelper.PairingCounter {
    private final Episode episode;
    private final SiriusXmManager siriusXmManager;
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    /**
     * Holds the zone being paired to, or else the current zone.
     */
    private ZoneId speakerCallback;
    /**
     * Set when playback has to go through pairing; it decides whether onPostExecute unpairs.
     */
    private boolean usesSpeaker;
    /**
     * Set only when playEpisode throws.
     */
    private SiriusXMException lastException;
    private final AppSession settings;
    private final TaskFinishedListener listener;

    public PlayEpisodeTask(Episode episode, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager, TaskFinishedListener listener) {
        this.episode = episode;
        this.broadcastManager = broadcastManager;
        this.listener = listener;
        settings = AppSession.getInstance();
        siriusXmManager = SiriusXmManager.getInstance();

    }

    /**
     * The loading broadcast goes out first. A non-null primary zone means a speaker is in use, so
     * a free zone is paired and recorded.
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

    @Override
    protected FileCheckError doInBackground(Void... params) {

        // The speaker path fails fast with UNSUPPORTED when there is no zone to pair.
        if (usesSpeaker) {
            if (speakerCallback == null) {
                return FileCheckError.UNSUPPORTED;
            }
        }
        if (usesSpeaker) {
            DeviceGroup group = siriusXmManager.getPrimaryZone();
            List<DeviceGroup> arrayList = siriusXmManager.getZoneList();
            // Pairing needs the primary zone, re-read here, and the zone list. A null primary zone
            // or a failed wait gives UNSUPPORTED.
            if (group == null || !TakeoverHelper.waitForPairing(speakerCallback, group, arrayList, this)) {
                return FileCheckError.UNSUPPORTED;
            }
            siriusXmManager.setZones(null, null);
        } else if (PlayFiController.getInstance().isZoneActive(speakerCallback) && !TakeoverHelper.waitForPairing(speakerCallback, null, null, this)) {
            usesSpeaker = true;
            return FileCheckError.UNSUPPORTED;
        }
        try {
            // Plays on the current zone and returns the manager's error code directly.
            return siriusXmManager.playEpisode(episode, settings.getCurrentZone());
        } catch (SiriusXMException e) {
            lastException = e;
            e.printStackTrace();
            // Any SiriusXMException becomes INVALID_METADATA, with the exception kept for the
            // failure broadcast.
            return FileCheckError.INVALID_METADATA;
        }
    }

    @Override
    public boolean isCancelled3() {
        return isCancelled();
    }

    @Override
    protected void onPostExecute(FileCheckError errorCode) {
        Logger.debug("PlayEpisodeTask", "onPostExecute: called with " + errorCode);
        // Only an UNSUPPORTED result on the speaker path undoes the pairing.
        if (usesSpeaker && errorCode == FileCheckError.UNSUPPORTED) {
            if (speakerCallback != null) {
                TakeoverHelper.unpairZone(speakerCallback);
            }
        }

        // One intent serves both outcomes and is sent after the branch.
        Intent intent = new Intent();
        if (errorCode == FileCheckError.NO_ERROR) {
            intent.setAction("com.solrovia.playfi.siriusxm.now_playing_episode_fragment");
            intent.putExtra("com.solrovia.playfi.siriusxm.extra.is_new_playback_request", true);
            // refresh the consumption icon of an unstarted or finished episode
            if (episode.getPercentConsumed() <= 0 || episode.getPercentConsumed() == 100) {
                // Example: 0 or 100 percent consumed sends this refresh, 40 percent does not, and
                // a negative value counts as unstarted. It goes out before the Now Playing
                // broadcast.
                Intent newIntent = new Intent("com.solrovia.playfi..sdk.siriusxm.update_episode_consumption_icon");
                broadcastManager.sendBroadcast(newIntent);
            }

        } else {
            intent.setAction("com.solrovia.playfi.siriusxm.now_playing_failure");
            if (lastException != null) {

                intent.putExtra("com.solrovia.playfi.siriusxm.extra.error_code_enum", lastException);
            } else {
                // Without an exception, the error code is mapped to a message resource ID.
                intent.putExtra("com.solrovia.playfi.siriusxm.extra.error_code", SiriusXmActivity.getFileFormatErrorResId(errorCode));
            }
        }
        broadcastManager.sendBroadcast(intent);
        // The listener runs after every broadcast has been sent.
        if (listener != null) {
            listener.onTaskFinished();
        }
    }

    @Override
    protected int getPriority() {
        return 5;
    }
}
