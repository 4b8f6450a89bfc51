/*
 * Launches playback of a vTuner station or podcast episode as an AsyncTask. onPreExecute
 * broadcasts a loading event and picks the zone. When VtunerManager holds a current device group,
 * it pairs that group to a free zone and marks the run as needing a pairing check; otherwise it
 * takes the session's current zone. doInBackground waits for that pairing, then refreshes
 * favorites and asks the facade to play, and onPostExecute undoes a failed pairing, broadcasts the
 * outcome and notifies the listener.
 */
package com.solrovia.playfi.vtuner.ui.playback;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.vtuner.VTunerFacade;
import com.solrovia.playfi.sdk.vtuner.VtunerEpisode;
import com.solrovia.playfi.sdk.vtuner.VtunerException;
import com.solrovia.playfi.sdk.vtuner.Podcast2;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.vtuner.ui.VtunerActivity;
import com.solrovia.playfi.vtuner.ui.VtunerManager;
import com.solrovia.playfi.vtuner.ui.listener.PlaybackFinishListener;

import java.util.List;

/**
 * The {@link PlaybackLaunchTask} is responsible for checking type, resolve url, update zone info and attempt playing the target station or episode in the background.
 * Once the play has been attempted, the result is broadcast.
 */
public class PlaybackLaunchTask extends AsyncTask<Object, Void, FileCheckError> implements TakeoverHelper.PairingCounter {

    private final LocalBroadcastManager broadcastManager;
    private final Object playbackTarget;
    /**
     * The podcast that owns an episode target; when it is null an episode target cannot be played.
     */
    private final Podcast2 station;
    private final PlaybackFinishListener listener;
    /**
     * Zone chosen in onPreExecute; when needsSupportCheck is set it is the paired free zone, which
     * may be null if none was found.
     */
    private ZoneId supportHandler;
    /**
     * True when a pairing was attempted, or when waiting on an active zone failed; onPostExecute
     * unpairs only in that case.
     */
    private boolean needsSupportCheck;
    /**
     * Set only when the facade throws, so the failure broadcast carries the exception instead of a
     * string resource.
     */
    private VtunerException vtunerError;
    private boolean isPodcast;

    public PlaybackLaunchTask(LocalBroadcastManager broadcastManager, PlaybackFinishListener listener, Object target, Podcast2 current) {
        playbackTarget = target;
        station = current;
        this.listener = listener;
        this.broadcastManager = broadcastManager;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Intent intent = new Intent();
        // Sent before any zone work, so receivers learn of the launch before pairing starts.
        intent.setAction("com.solrovia.playfi.vtuner.launch_now_playing_loading");
        broadcastManager.sendBroadcast(intent);
        DeviceGroup current = VtunerManager.getInstance().getCurrentItem();
        if (current != null) {
            needsSupportCheck = true;
            supportHandler = TakeoverHelper.pairToFreeZone(current);
        } else {
            supportHandler = AppSession.getInstance().getCurrentZone();
        }
    }

    @Override
    protected FileCheckError doInBackground(Object... argv) {
        // A pairing that found no free zone fails at once without waiting.
        if (needsSupportCheck && supportHandler == null) {
            return FileCheckError.UNSUPPORTED;
        }
        if (needsSupportCheck) {
            VtunerManager manager = VtunerManager.getInstance();
            DeviceGroup target = manager.getCurrentItem();
            List<DeviceGroup> zones = manager.getCurrentItems();
            boolean success = false;
            if (target != null) {
                // The group is read again here; if it was cleared since onPreExecute, success
                // stays false and the launch is UNSUPPORTED.
                success = TakeoverHelper.waitForPairing(supportHandler, target, zones, this);
            }
            if (!success) {
                return FileCheckError.UNSUPPORTED;
            } else {
                // The selection is cleared only after a successful pairing, so a failed launch
                // keeps it.
                manager.setCurrent(null, null);
            }
        } else {
            // Without a selected group, an active current zone is still passed to waitForPairing
            // with no group; a failure flags the run so onPostExecute unpairs it.
            if (PlayFiController.getInstance().isZoneActive(supportHandler)) {
                boolean success = TakeoverHelper.waitForPairing(supportHandler, null, null, this);
                if (!success) {
                    needsSupportCheck = true;
                    return FileCheckError.UNSUPPORTED;
                }
            }
        }

        try {
            FileCheckError checkError;
            //code for playing Vtuner content represented by station
            if(playbackTarget instanceof VtunerStation) {
                VtunerStation target = (VtunerStation) playbackTarget;
                // When the station is a favorite, it is reloaded first. Otherwise it is played as
                // given.
                if(VTunerFacade.getInstance().isStationFavorite(target)){
                    target = VTunerFacade.getInstance().refreshStation(target);
                }
                // Playback goes to the session's current zone, not directly to supportHandler.
                checkError = VTunerFacade.getInstance().playStation(target, AppSession.getInstance().getCurrentZone());
            }
            //code for playing Vtuner content represented by episode
            else if(playbackTarget instanceof VtunerEpisode && station != null){
                // Logo and description are captured before refreshPodcast, because the podcast it returns
                // may lack them. Empty values are refilled from these copies.
                String old_logo = station.getLogo();
                String old_description = station.getDescription();
                // Marks the run as a podcast before playback, so a successful result broadcasts
                // the podcast action.
                isPodcast = true;
                if (VTunerFacade.getInstance().isPodcastFavorite(station)) {
                    Podcast2 temp = VTunerFacade.getInstance().refreshPodcast(station);
                    if(TextUtils.isEmpty(temp.getLogo())){
                        temp.setLogo(old_logo);
                    }
                    if(TextUtils.isEmpty(temp.getDescription())){
                        temp.setDescription(old_description);
                    }
                    checkError = VTunerFacade.getInstance().playPodcastEpisode(temp, (VtunerEpisode) playbackTarget, AppSession.getInstance().getCurrentZone());
                } else {
                    // When the podcast is not a favorite, the podcast supplied by the caller is played
                    // unchanged.
                    checkError = VTunerFacade.getInstance().playPodcastEpisode(station, (VtunerEpisode) playbackTarget, AppSession.getInstance().getCurrentZone());
                }
            }
            //code for failure: did not play Vtuner content
            else {
                // Reached for any other target type and for an episode without its podcast.
                checkError =  FileCheckError.ERROR_IN_CHECKTYPE;
            }
            return checkError;
        } catch (VtunerException e) {
            e.printStackTrace();
            // Kept for onPostExecute; the result code is still ERROR_IN_CHECKTYPE.
            vtunerError = e;
            return FileCheckError.ERROR_IN_CHECKTYPE;
        }
    }

    @Override
    protected void onPostExecute(FileCheckError fileCheckError) {
        super.onPostExecute(fileCheckError);
        // Unpairing is limited to runs that attempted or required pairing and ended UNSUPPORTED;
        // playback errors leave the pairing in place.
        if (needsSupportCheck && fileCheckError == FileCheckError.UNSUPPORTED) {
            if (supportHandler != null) {
                TakeoverHelper.unpairZone(supportHandler);
            }
        }
        Intent intent = new Intent();
        // Example: a podcast episode that plays with NO_ERROR sends launch_now_playing_podcast;
        // any other result sends now_playing_failure with either the exception or a string
        // resource from VtunerActivity.
        if(fileCheckError == FileCheckError.NO_ERROR){
            if (isPodcast) {
                intent.setAction("com.solrovia.playfi.vtuner.launch_now_playing_podcast");
            } else {
                intent.setAction("com.solrovia.playfi.vtuner.launch_now_playing_station");
            }
        } else{
            intent.setAction("com.solrovia.playfi.vtuner.now_playing_failure");
            if(vtunerError != null){
                intent.putExtra("com.solrovia.playfi.vtuner.extras.error_code_enum", vtunerError);
            } else {
                intent.putExtra("com.solrovia.playfi.vtuner.extras.error_code", VtunerActivity.getFileErrorStringRes(fileCheckError));
            }
        }
        broadcastManager.sendBroadcast(intent);
        // The listener runs after the broadcast is sent, and only when one was supplied.
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public boolean isCancelled3() {
        // Exposes AsyncTask.isCancelled through the PairingCounter interface that waitForPairing
        // receives as this task.
        return isCancelled();
    }

}
