/*
 * Connects the preset framework to Pandora playback through the PlaybackManager and PandoraManager
 * singletons. Saving a preset captures the queued station as JSON extra data, with the session id
 * as its path. Playing a preset decodes that JSON back into a Station2 and creates a player for
 * the zone. checkSignIn compares the stored path with the current session id. startSignIn
 * broadcasts a request for the login screen, because sign-in needs the UI.
 */
package com.solrovia.playfi.pandora.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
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
import com.solrovia.playfi.pandora2.ErrorCodeException;
import com.solrovia.playfi.pandora2.Station2;
import com.solrovia.playfi.pandora2.PlaybackManager;

import java.util.HashSet;
import java.util.Locale;

/**
 * A singleton for handling playback and preset creation for a Pandora preset.
 */
public class PandoraPresetPlayback implements PresetPlaybackCallback, PresetHandler {

    private static final PandoraPresetPlayback INSTANCE = new PandoraPresetPlayback();

    /**
     * Default constructor.
     */
    private PandoraPresetPlayback() {

    }

    /**
     * Get the instance of {@link PandoraPresetPlayback} which hold additional methods for handling
     * Pandora Playback and Preset creation for the Preset Framework
     *
     * @return A singleton instance of this class.
     */
    public static PandoraPresetPlayback getInstance() {
        return INSTANCE;
    }

    @Override
    public String[] getRequiredPermissions() {
        // The one runtime permission the preset framework must obtain for Pandora.
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    @Override
    public PresetDetails getPresetDetails() {
        PlaybackManager playbackManager = PlaybackManager.getInstance();
        PandoraManager pandoraManager = PandoraManager.getInstance();
        MediaSourceType type = MediaSourceType.PANDORA_MEDIA;

        Station2 station = playbackManager.getQueue();
        // With nothing queued there is no station to save, so no preset details are returned.
        if (station == null) {
            return null;
        }

        String presetName = station.getName();
        String presetSubText = station.getDescription();
        String presetExtraData = pandoraManager.toJson(station);
        String presetPath = playbackManager.getSessionId();

        // Name, station JSON and session id must all be non-empty, while the description may be
        // empty. The session id becomes the preset path, which checkSignIn later compares with the
        // live session.
        if (!TextUtils.isEmpty(presetName) && !TextUtils.isEmpty(presetExtraData) && !TextUtils.isEmpty(presetPath)) {
            return new PresetDetails(type.getLabel(), presetName, presetSubText, "", "", presetExtraData, "", presetPath, false, false, false, RepeatMode.REPEAT_OFF, false);
        } else {
            return null;
        }
    }

    @Override
    public boolean canPlay(Context context, DeviceGroup devices, PresetRecord pandoraPreset) {
        PlaybackManager playbackManager = PlaybackManager.getInstance();
        // While buffering, playback is reported as possible without reinitializing the session.
        if (playbackManager.isBuffering()) {
            return true;
        }

        // The answer is whether initializing the session for this device group succeeded.
        boolean result = playbackManager.initializeWithSession(context, devices);
        playbackManager.isPlaying();
        return result;
    }

    @Override
    public PresetPlaybackCallback.SignInStatus checkSignIn(DeviceGroup devices, String requiredPresetPath) {
        PlaybackManager playbackManager = PlaybackManager.getInstance();
        // A blank session id fails at once. Equal ids give SIGNED_IN when connected; when not
        // connected, a ready player is advanced with skipNext first, and an unready player or an
        // ErrorCodeException fails. Different ids give USER_DIFFERENT. Example: stored path S1,
        // session S1, connected gives SIGNED_IN.
        if (org.apache.commons.lang3.StringUtils.isBlank(playbackManager.getSessionId())) {
            return PresetPlaybackCallback.SignInStatus.SIGN_IN_FAILED;
        }

        if (playbackManager.getSessionId().equals(requiredPresetPath)) {
            if (!playbackManager.isConnected()) {
                try {
                    if (playbackManager.isReady()) {
                        playbackManager.skipNext();
                    } else {
                        return PresetPlaybackCallback.SignInStatus.SIGN_IN_FAILED;
                    }
                } catch (ErrorCodeException e) {
                    return PresetPlaybackCallback.SignInStatus.SIGN_IN_FAILED;
                }
            }
            return PresetPlaybackCallback.SignInStatus.SIGNED_IN;
        }
        return PresetPlaybackCallback.SignInStatus.USER_DIFFERENT;
    }

    @Override
    public void startSignIn(Context context, DeviceGroup devices, String selection, String artist, String album, String title) {
        // Pandora sign in needs the UI, so ask for the login screen of the music service activity.
        Intent playInLockedStateBroadcast = new Intent();
        Bundle playInLockedStateBundle = new Bundle();

        //Put Extras
        playInLockedStateBundle.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", selection);
        // The bundle carries the selection under the username key and PANDORA_MEDIA, so the
        // receiver knows which service's login to open.
        playInLockedStateBundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", MediaSourceType.PANDORA_MEDIA);

        //Add the extras bundle
        playInLockedStateBroadcast.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        playInLockedStateBroadcast.putExtras(playInLockedStateBundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(playInLockedStateBroadcast);
    }

    @Override
    public void stopZone(ZoneId zone) {
        // Stopping a zone only passes the zone to PlaybackManager.setListener.
        PlaybackManager.getInstance().setListener(zone);
    }

    @SuppressLint("MissingPermission")
    @Override
    public FileCheckError playPreset(PresetRecord preset, ZoneId zone) {
        Logger.debug("PandoraPresetSingleton", String.format(Locale.getDefault(), "startPlaybackOfService - preset %s", preset));

        PlaybackManager playbackManager = PlaybackManager.getInstance();
        PandoraManager pandoraManager = PandoraManager.getInstance();

        // The preset's extra data must hold station JSON as written by getPresetDetails, because
        // the station is dereferenced on the next line.
        Station2 station = pandoraManager.fromJson(preset.getExtraData());

        Logger.debug("PandoraPresetSingleton", "Preset extraDataList StationId = " + station.getToken() + "  StationToken = " + station.getToken());

        return playbackManager.createPlayer(station, zone);
    }

    @Override
    public boolean matchesPreset(PresetRecord existingPreset, PresetRecord newPreset) {
        // Presets match when name, art URL, container and path are equal and they target the same
        // devices. Device ids are compared as sets, so order and repeats are ignored: [a, b, a]
        // matches [b, a].
        return existingPreset.getPresetName().equals(newPreset.getPresetName())
                && existingPreset.getPresetArtUrl().equals(newPreset.getPresetArtUrl())
                && existingPreset.getPresetContainer().equals(newPreset.getPresetContainer())
                && existingPreset.getPresetPath().equals(newPreset.getPresetPath())
                && new HashSet<>(existingPreset.getDeviceIds()).equals(new HashSet<>(newPreset.getDeviceIds()));
    }

    @Override
    public int getVersion() {
        return R.string.Runtime_Permission_Phone_State_Requirement;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
