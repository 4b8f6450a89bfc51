/*
 * Starts local-library playback of a track list, or of a single index, on the app session's
 * current zone, pairing speakers to a free zone first when the media browser has a current zone.
 * onPreExecute broadcasts a request to register the play error callback and to show the loading
 * screen, then chooses speaker mode and starts pairing. doInBackground waits for pairing and then
 * calls LocalMediaLibrary goToIndex or playQueue. onPostExecute unpairs after an UNSUPPORTED
 * speaker-mode result. On NO_ERROR it stores preset info, category and shuffle mode and broadcasts
 * the now-playing action with the zone; otherwise it broadcasts the failure with the result. In
 * both cases it then calls the completion callback.
 */
package com.solrovia.playfi.playback.task;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.localmedia.MediaCategory;
import com.solrovia.playfi.dialogs.MediaBrowserSingleton;
import com.solrovia.playfi.mediabrowser.callbacks.PlayTrackCallback;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * This {@link BackgroundTask} prepares and plays a file.
 */
public class PlayTrackTask extends BackgroundTask<Integer, Void, FileCheckError> implements TakeoverHelper.PairingCounter {

    private final ArrayList<SongMetadata> tracks;
    private final boolean shuffle;
    private final boolean playSingle;
    private final MediaCategory playerListener;
    private final LocalBroadcastManager broadcaster;
    private final PlayTrackCallback completion;
    /**
     * Starts as the given zone; in speaker mode it is replaced by the zone pairToFreeZone returns,
     * and if that is null doInBackground fails with UNSUPPORTED.
     */
    private ZoneId zone;
    /**
     * Set when the media browser has a current zone, and also after a failed wait on an active
     * zone, so that onPostExecute unpairs the zone.
     */
    private boolean speakerMode;

    /**
     * Preset attributes saved on successful playback
     */
    private final boolean savePreset;
    private final String presetName;
    private final String presetArtUrl;
    private final String presetContainer;
    private final String presetPath;

    /**
     * Creates a {@link PlayTrackTask} to play a list of tracks or a single track.
     *
     * @param tracks          List of {@link SongMetadata} for the tracks to be played
     * @param completion      {@link PlayTrackCallback} instance to be called on completion
     * @param shuffle         Indicates whether to start at a random track with shuffle enabled
     * @param playerListener  {@link MediaCategory} instance
     * @param playSingle      If set, the track at the given index is played without building a new list
     * @param broadcaster     The broadcaster used to send the result intents
     * @param zone            Zone on which the track(s) should be played
     * @param savePreset      Indicates whether or not to store the preset info
     * @param presetName      Name of the preset
     * @param presetArtUrl    Art URL of the preset
     * @param presetContainer Container of the preset
     * @param presetPath      Path of the preset
     */
    public PlayTrackTask(ArrayList<SongMetadata> tracks, PlayTrackCallback completion, boolean shuffle,
                         MediaCategory playerListener, boolean playSingle,
                         LocalBroadcastManager broadcaster, ZoneId zone, boolean savePreset, String presetName,
                         String presetArtUrl, String presetContainer, String presetPath) {
        super();
        this.tracks = tracks;
        this.shuffle = shuffle;
        this.playSingle = playSingle;
        this.playerListener = playerListener;
        this.broadcaster = broadcaster;
        this.completion = completion;
        this.zone = zone;

        this.savePreset = savePreset;
        this.presetName = presetName;
        this.presetArtUrl = presetArtUrl;
        this.presetContainer = presetContainer;
        this.presetPath = presetPath;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.mediabrowser.register_play_error_callback");
        broadcaster.sendBroadcast(intent);

        intent = new Intent();
        intent.setAction("com.solrovia.playfi.mediabrowser.nowplaying_loading_fragment");
        broadcaster.sendBroadcast(intent);

        // A current zone in the media browser switches the task to speaker mode, and pairing
        // starts here on the UI thread before doInBackground.
        DeviceGroup currentZone = MediaBrowserSingleton.getInstance().getCurrentZone();
        if (currentZone != null) {
            speakerMode = true;
            zone = TakeoverHelper.pairToFreeZone(currentZone);
        }
    }

    @Override
    protected FileCheckError doInBackground(Integer... params) {

        // Without a paired zone, playback cannot start.
        if (speakerMode && zone == null) {
            return FileCheckError.UNSUPPORTED;
        }

        if (speakerMode) {
            MediaBrowserSingleton browser = MediaBrowserSingleton.getInstance();
            DeviceGroup current = browser.getCurrentZone();
            List<DeviceGroup> zones = browser.getZones();
            // A missing current zone or a failed wait returns UNSUPPORTED; success clears the
            // browser's zone selection, so the next task does not enter speaker mode from it.
            if (current == null || !TakeoverHelper.waitForPairing(zone, current, zones, this)) {
                return FileCheckError.UNSUPPORTED;
            }
            browser.setZones(null, null);
        } else if (PlayFiController.getInstance().isZoneActive(zone)) {
            if (!TakeoverHelper.waitForPairing(zone, null, null, this)) {
                speakerMode = true;
                return FileCheckError.UNSUPPORTED;
            }
        }

        FileCheckError checkResult;
        try {
            // playSingle jumps to params[0] in the existing queue; shuffle ignores params[0] and
            // starts at a random index in [0, size), e.g. 0 to 9 for ten tracks; otherwise the
            // queue starts at params[0].
            if (playSingle) {
                checkResult = LocalMediaLibrary.getInstance().goToIndex(params[0], AppSession.getInstance().getCurrentZone());
            } else if (shuffle) {
                Random random = new Random(System.nanoTime());
                int position = random.nextInt(tracks.size());
                checkResult = LocalMediaLibrary.getInstance().playQueue(tracks, position, true, AppSession.getInstance().getCurrentZone());
            } else {
                checkResult = LocalMediaLibrary.getInstance().playQueue(tracks, params[0], false, AppSession.getInstance().getCurrentZone());
            }

        } catch (Exception e) {
            // Any exception, including nextInt on an empty track list, is mapped to
            // ERROR_IN_CHECKTYPE.
            e.printStackTrace();
            checkResult = FileCheckError.ERROR_IN_CHECKTYPE;
        }

        return checkResult;
    }

    @Override
    public boolean isCancelled3() {
        // Exposes this task's cancellation through the PairingCounter passed to waitForPairing.
        return isCancelled();
    }

    @Override
    protected void onPostExecute(FileCheckError result) {

        super.onPostExecute(result);
        // Releases the pairing only for speaker-mode failures that reached an actual zone.
        if (speakerMode && result == FileCheckError.UNSUPPORTED && zone != null) {
            TakeoverHelper.unpairZone(zone);
        }

        if (result == FileCheckError.NO_ERROR) {

            // Preset details reach the media browser only after a successful start.
            if (savePreset) {
                //Show Preset Info
                Logger.verbose("PlayTrackTask", "Current Preset Info - mPresetName: " + presetName + ", mPresetArtUrl: " + presetArtUrl + ", mPresetContainer: " + presetContainer + ", mPresetPath: " + presetPath);
                MediaBrowserSingleton browser = MediaBrowserSingleton.getInstance();
                browser.setPresetTitle(presetName);
                browser.setPresetSubtitle(presetArtUrl);
                browser.setPresetImageUrl(presetContainer);
                browser.setPresetSource(presetPath);
            }

            // Only queue-building starts set the category; a shuffle start turns on shuffle and
            // repeat, and a plain start over an already shuffled library calls
            // setShuffleAndRepeat(true, false).
            if (!playSingle) {
                LocalMediaLibrary.getInstance().setCategory(playerListener);
                if (shuffle) {
                    LocalMediaLibrary.getInstance().setShuffleAndRepeat(true, true);
                } else if (LocalMediaLibrary.getInstance().isShuffle()) {
                    LocalMediaLibrary.getInstance().setShuffleAndRepeat(true, false);
                }
            }
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
            // The zone extra is the paired zone in speaker mode, otherwise the zone given to the
            // constructor.
            intent.putExtra("com.solrovia.playfi.mediabrowser.now_playing_fragment.extra_zone_enum", zone);
            broadcaster.sendBroadcast(intent);
        } else {

            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.mediabrowser.nowplaying_failure");
            intent.putExtra("com.solrovia.playfi.mediabrowser.file_format_error", result);
            broadcaster.sendBroadcast(intent);
        }

        // Runs after both the success and the failure broadcast.
        if (completion != null) {
            completion.onComplete();
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
