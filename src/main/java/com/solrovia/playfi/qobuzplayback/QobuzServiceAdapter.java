/*
 * Connects Qobuz to the hardware preset flow. It reports QOBUZ_TRACK support, initializes the
 * Qobuz service when a preset is applied, checks or requests sign-in for a preset's account, and
 * builds HardwarePresetData for one speaker of a preset. Sign-in is split in two: checkSignIn
 * reports a status and may log in when the stored user matches, while signIn only broadcasts a
 * local intent naming QOBUZ_TRACK and the user. buildPresetData combines per-speaker gain and
 * device lists from the preset with track details fetched from Qobuz and with the service's
 * current shuffle and repeat state.
 */
package com.solrovia.playfi.qobuzplayback;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.preset.info.PresetUtils;
import com.solrovia.playfi.hardwarepreset.controller.HardwarePresetController;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

import java.util.List;

public class QobuzServiceAdapter implements HardwarePresetController {
    /**
     * Returns a one-element array holding the Android READ_PHONE_STATE permission string; a new
     * array is built on each call, so callers may modify it.
     */
    @Override
    public String[] getPresetKeys() {
        return new String[] {Manifest.permission.READ_PHONE_STATE};
    }

    /**
     * Applying a preset here only initializes the Qobuz service with the given context; a
     * QobuzException yields false, and any normal return yields true.
     */
    @Override
    public boolean applyPreset(Context context, DeviceGroup zone, PresetRecord preset) {
        QobuzService qobuzService = QobuzService.getInstance();
        try {
            qobuzService.initialize(context);
        } catch (QobuzException e) {
            return false;
        }

        return true;
    }

    /**
     * When the user name is blank, sign-in fails at once. A matching
     * value logs in only if not already logged in, so repeated checks do not log in again. A login
     * error maps to SIGN_IN_FAILED and a mismatch to USER_DIFFERENT.
     */
    @Override
    public SignInStatus checkSignIn(DeviceGroup zone, String serviceUsername) {
        QobuzService qobuzService = QobuzService.getInstance();
        if (org.apache.commons.lang3.StringUtils.isBlank(qobuzService.getUsername())) {
            return SignInStatus.SIGN_IN_FAILED;
        }

        // The comparison is case-sensitive, so a preset user that differs only in letter case is
        // reported as USER_DIFFERENT.
        if (qobuzService.getUsername().equals(serviceUsername)) {
            try {
                if(!qobuzService.isLoggedIn()) {
                    // Login uses the matching user name, the value lookupString returns for it,
                    // and the country code from QobuzUiManager.
                    qobuzService.login(serviceUsername, qobuzService.lookupString(serviceUsername), QobuzUiManager.getCountryCode());
                }
                return SignInStatus.SIGNED_IN;
            } catch (QobuzException e) {
                return SignInStatus.SIGN_IN_FAILED;
            }
        }

        return SignInStatus.USER_DIFFERENT;
    }

    /**
     * Sends a local broadcast rather than starting anything directly; it carries the user name and
     * QOBUZ_TRACK as extras, and only receivers registered with LocalBroadcastManager in this
     * process see it.
     */
    @Override
    public void signIn(Context context, DeviceGroup zoneId, String serviceUsername, String pandoraId, String pin, String reasonSigninNeeded) {
        Intent launchMusicService = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username", serviceUsername);
        bundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", MediaSourceType.QOBUZ_TRACK);
        launchMusicService.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        launchMusicService.putExtras(bundle);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(launchMusicService);
    }


    /**
     * Accepts only QOBUZ_TRACK, the one type that buildPresetData turns into data.
     */
    @Override
    public boolean isSupported(MediaSourceType type) {
        switch (type) {
            case QOBUZ_TRACK:
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds one speaker's HardwarePresetData from a preset. Position is passed through unchanged,
     * and null is returned for any other source type, an empty track list or a caught
     * QobuzException.
     */
    @Override
    public HardwarePresetData buildPresetData(PresetRecord presetRecord, MediaSourceType presetType, String speakerUUID, int position) {
        switch(presetType) {
            case QOBUZ_TRACK:
                // Find this speaker among the preset's speakers to take its stored gain
                boolean found = false;
                int foundPosition = 0;
                // Default gain, used when this speaker is not among the preset's device ids.
                int gain = 25;
                // Linear scan for speakerUUID: for ids [A, B, C] and speaker B, the loop stops
                // with foundPosition 1; with no match it ends at 3 and is then reset to -1.
                for(String s : presetRecord.getDeviceIds()) {
                    if(speakerUUID.equals(s)) {
                        found = true;
                        break;
                    }
                    foundPosition++;
                }
                if (!found) foundPosition = -1;
                if(found) {
                    // Relies on getDeviceVolumes being index-aligned with getDeviceIds, so
                    // position 1 above reads the second speaker's stored volume as the gain.
                    gain = presetRecord.getDeviceVolumes().get(foundPosition);
                }
                // All three PresetUtils helpers receive the same index, which is -1 when the
                // speaker is absent.
                List<String> presetPlaybackZones = PresetUtils.excludeIndex(presetRecord.getDeviceIds(), foundPosition);
                List<Integer> presetZoneGains = PresetUtils.excludeIndex2(presetRecord.getDeviceVolumes(), foundPosition);
                List<Boolean> presetGroupStates = PresetUtils.toPositiveFlags(presetRecord.getDeviceVolumes(), foundPosition);


                PlayFiController playFiController = PlayFiController.getInstance();
                QobuzService qobuzService = QobuzService.getInstance();

                String logo = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.QOBUZ);
                String presetStr = presetType.getLabel();

                try {
                    TrackDataSet tracks = null;
                    // The container string is mapped to ContentType2 by name; an unknown name
                    // throws IllegalArgumentException, which escapes the QobuzException catch.
                    ContentType2 restoredCt = ContentType2.valueOf(presetRecord.getPresetContainer().toUpperCase());
                    switch (restoredCt) {
                        case ALBUM:
                            tracks = qobuzService.getAlbumDetails(presetRecord.getPresetPath(), 0, 1000).getTrackDataSet();
                            break;
                        case PLAYLIST:
                            tracks = qobuzService.getPlaylistWithExtras(presetRecord.getPresetPath(), QobuzTypes.PlaylistExtra.EXTRA_TRACKS, 0, 1000).getTrackDataSet();
                            break;
                        case FAVORITE:
                            tracks = qobuzService.getFavoriteTracks(0, 1000);
                            break;
                        case PURCHASED:
                            tracks = qobuzService.getUserPurchases("", "", false, QobuzTypes.SearchScope.TRACKS, 0, 1000).getTrackDataSet();
                            break;
                        default:
                    }

                    // This break exits the outer switch, skipping the payload and reaching return
                    // null.
                    if (tracks == null || tracks.getItems() == null || tracks.getItems().length <= 0) {
                        break;
                    }

                    String containerType = presetRecord.getPresetContainer();

                    String containerName = presetRecord.getPresetPath();
                    String stationName = presetRecord.getPresetName();
                    String artist = tracks.getItems()[0].getArtist().getName() != null ? tracks.getItems()[0].getArtist().getName() : "";
                    String radioLogo = presetRecord.getPresetArtUrl();
                    String album = tracks.getItems()[0].getAlbum().getAlbumName() != null ? tracks.getItems()[0].getAlbum().getAlbumName() : "";
                    String song = tracks.getItems()[0].getTitle() != null ? tracks.getItems()[0].getTitle() : "";

                    if(logo==null) logo="";
                    // Shuffle and repeat reflect the Qobuz service's current state, not values
                    // stored in the preset record.
                    int shuffle = AppSession.parseIntOrDefault(playFiController.formatFlag(qobuzService.isShuffle()));
                    int repeat = AppSession.parseIntOrDefault(playFiController.formatRepeatMode(qobuzService.getRepeatMode()));
                    int shuffleInt = shuffle;
                    int repeatInt = repeat;
                    // Category, queue size and duration go in as an empty string, 0 and 0;
                    // critical listening is encoded as 1 or 0 from the preset flag.
                    HardwarePresetData hardwarePresetData = new HardwarePresetData(
                            speakerUUID,
                            gain,
                            position,
                            containerName,
                            artist,
                            album,
                            song,
                            radioLogo,
                            presetStr,
                            stationName,
                            logo,
                            "",
                            containerType,
                            0,
                            0,
                            shuffleInt,
                            repeatInt,
                            presetRecord.getUsername(),
                            presetRecord.isCriticalListeningEnabled() ? 1 : 0,
                            presetPlaybackZones,
                            presetZoneGains,
                            presetGroupStates
                    );
                    return  hardwarePresetData;
                } catch (QobuzException e) {
                    // After the stack trace is printed, execution falls through the empty default
                    // into return null.
                    e.printStackTrace();
                }
            default:
        }
        return null;

    }
}
