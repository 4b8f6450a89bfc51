/*
 * Saves and replays SiriusXM content as presets through one shared handler instance that holds no
 * state of its own. canPlay initializes the shared SiriusXmManager for a device group.
 * getPresetDetails captures what is playing as a JSON payload, with the manager's region code as
 * the preset path. playPreset rebuilds a Channel or Episode from that payload and starts it on a
 * zone. checkSignIn compares the region code with a given user name, and startSignIn asks for the
 * login screen through a local broadcast.
 */
package com.solrovia.playfi.siriusxm.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.preset.util.PresetDetails;
import com.solrovia.playfi.preset.util.PresetHandler;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.siriusxm.SiriusXmPlaybackManager;

import java.util.HashSet;
import java.util.Locale;

public class SiriusXmPresetHandler implements PresetPlaybackCallback, PresetHandler {
    // Singleton
    private static final SiriusXmPresetHandler INSTANCE = new SiriusXmPresetHandler();

    private SiriusXmPresetHandler() {
    }

    public static SiriusXmPresetHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean canPlay(Context context, DeviceGroup deviceGroup, PresetRecord presetRecord) {
        final SiriusXmManager sxmManager = SiriusXmManager.getInstance();
        // Initializing the manager for this context and group is the side effect that matters; the
        // answer is true whatever the preset.
        sxmManager.initialize(context, deviceGroup);
        return true;
    }

    @Override
    public PresetDetails getPresetDetails() {
        final SiriusXmManager sxmManager = SiriusXmManager.getInstance();
        SiriusXmPlaybackManager sxmPlaybackManager = SiriusXmPlaybackManager.getInstance();
        MediaSourceType playerType = sxmManager.getPlaybackSource();
        // no source is playing
        if (playerType == null) {
            return null;
        }
        String contentTitle = null;
        String containerName = null;
        String presetExtraData = null;
        // Only Channel and Episode content yields a title. Any other object is still serialized
        // but leaves contentTitle null, so the method returns null below.
        Object object = sxmManager.getCurrentContent();
        if (object != null) {
            if (object instanceof Channel) {
                contentTitle = ((Channel) object).getName();
            } else if (object instanceof Episode) {
                contentTitle = ((Episode) object).getShowTitle();
            }
            presetExtraData = sxmPlaybackManager.toJson(object);
            // The container mirrors the title, so a Channel preset carries its name twice and an
            // Episode preset its show title twice.
            containerName = contentTitle;
        }
        // A missing art URL becomes an empty string, so it never causes the null return below.
        String presetArtUrl = sxmManager.getAlbumArtUrl() != null ? sxmManager.getAlbumArtUrl() : "";
        // The region code becomes the preset path; checkSignIn compares the same region code with
        // the user name it is given.
        String presetPath = sxmManager.getRegionCode();
        // Any missing title, payload or path yields null, so no partial preset is built.
        if (contentTitle == null || containerName == null || presetExtraData == null || presetPath == null) {
            return null;
        } else
            return new PresetDetails(playerType.getLabel(), contentTitle, presetArtUrl, containerName, "", presetExtraData, "", presetPath, false, false, false, RepeatMode.REPEAT_OFF, false);
    }

    @Override
    public SignInStatus checkSignIn(DeviceGroup deviceGroup, String userName) {
        // There are three outcomes: SIGN_IN_FAILED for a blank region code, USER_DIFFERENT when it
        // differs from userName, and, on a match, SIGNED_IN or SIGN_IN_FAILED depending on login
        // state and stored credentials.
        SiriusXmManager sxmManager = SiriusXmManager.getInstance();
        //checking if the account user name has anything
        if (org.apache.commons.lang3.StringUtils.isBlank(sxmManager.getRegionCode())) {
            return SignInStatus.SIGN_IN_FAILED;
        }
        //check if the current signed in username is the same as the preset username
        if (sxmManager.getRegionCode().equals(userName)) {
            // An active login skips the registration and credential checks.
            if (sxmManager.isLoggedIn()) {
                return SignInStatus.SIGNED_IN;
            }
            //check authentication
            try {
                // registerUser runs only when data is not ready; its return value is unused. Only a
                // SiriusXMException from it matters: that exception lands in the catch and yields
                // SIGN_IN_FAILED.
                if (!sxmManager.isDataReady())
                    sxmManager.registerUser();
                //check stored cookie
                if (sxmManager.hasCredentials()) {
                    // With a cookie stored, the session is logged out and reported as SIGNED_IN. A
                    // session without one falls through to SIGN_IN_FAILED.
                    sxmManager.logout();
                    return SignInStatus.SIGNED_IN;

                }
            } catch (SiriusXMException e) {
                // The exception is only printed; control falls through to SIGN_IN_FAILED.
                e.printStackTrace();
            }
            return SignInStatus.SIGN_IN_FAILED;
        }
        // Reached when the region code is non-blank but not equal to userName, including a null
        // userName.
        return SignInStatus.USER_DIFFERENT;
    }

    @Override
    public void startSignIn(Context context, DeviceGroup deviceGroup, String signInUsername, String signInPassword, String userName,
                            String frequency) {
        // Packs the sign-in user name, a source type and the device group into a local broadcast
        // that asks for the music-service login screen; only receivers registered in this process
        // get it.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", signInUsername);
        // The source type is fixed to SIRIUSXM_EPISODE regardless of the preset.
        bundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", MediaSourceType.SIRIUSXM_EPISODE);
        bundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device", deviceGroup);
        intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(bundle);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    @Override
    public void stopZone(ZoneId zoneId) {
        // Stopping a zone here amounts to sending the manager a display update for it.
        SiriusXmManager.getInstance().sendDisplayUpdate(zoneId);
    }

    @SuppressLint("MissingPermission")
    @Override
    public FileCheckError playPreset(PresetRecord preset, ZoneId nowPlayingZone) {
        Logger.debug("SiriusXMPresetSingleton", String.format(Locale.getDefault(), "startPlaybackOfService - preset %s", preset));
        final SiriusXmManager sxmManager = SiriusXmManager.getInstance();
        // The label stored by getPresetDetails maps back to a source type: SIRIUSXM_RADIO rebuilds
        // a Channel, and any other value rebuilds an Episode from the same JSON extra data.
        MediaSourceType audioContentSource = MediaSourceType.fromLabel(preset.getAudioContentSourceDescription());
        FileCheckError errorCode = FileCheckError.NO_ERROR;
        try {
            if (audioContentSource == MediaSourceType.SIRIUSXM_RADIO) {
                Channel playingChannel = (Channel) SiriusXmPlaybackManager.getInstance().fromJson(preset.getExtraData(), audioContentSource);
                errorCode = sxmManager.playChannel(playingChannel, nowPlayingZone);
            } else {
                Episode episode = (Episode) (SiriusXmPlaybackManager.getInstance().fromJson(preset.getExtraData(), audioContentSource));
                errorCode = sxmManager.playEpisode(episode, nowPlayingZone);
            }
        } catch (SiriusXMException e) {
            e.printStackTrace();
        }
        return errorCode;
    }

    @Override
    public boolean matchesPreset(PresetRecord preset, PresetRecord presetRecord) {
        // Presets match when name, art URL, container and path are equal and the device IDs form
        // the same set, so order and duplicates are ignored: [a, b, a] matches [b, a]. The first
        // preset's fields must be non-null because equals is called on them.
        return preset.getPresetName().equals(presetRecord.getPresetName()) &&
                preset.getPresetArtUrl().equals(presetRecord.getPresetArtUrl()) &&
                preset.getPresetContainer().equals(presetRecord.getPresetContainer()) &&
                preset.getPresetPath().equals(presetRecord.getPresetPath()) &&
                (new HashSet<>(preset.getDeviceIds()).equals(new HashSet<>(presetRecord.getDeviceIds())));
    }

    @Override
    public int getVersion() {
        return -1;
    }

    @Override
    public String[] getRequiredPermissions() {
        return null;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
