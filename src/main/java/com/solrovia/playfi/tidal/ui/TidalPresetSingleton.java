/*
 * Handles presets for Tidal by working through the TidalManager singleton, and keeps no state of
 * its own apart from its single instance. getPresetDetails captures the current track's container,
 * content type, image, user name, shuffle and repeat mode. playPreset later parses that content
 * type in fetchTracks, loads up to 50 tracks, stamps the preset's container data onto each track
 * and passes them to playTracks. Shuffle and repeat are restored only once playback reports
 * NO_ERROR. checkSignIn compares the stored Tidal user with the preset's user. startSignIn hands
 * login off to a local broadcast.
 */
package com.solrovia.playfi.tidal.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.preset.util.PresetDetails;
import com.solrovia.playfi.preset.util.PresetHandler;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.sdk.tidal.LoginData;
import com.solrovia.playfi.sdk.tidal.SortDirection;
import com.solrovia.playfi.sdk.tidal.SortOrder;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.sdk.tidal.TrackSortField;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * Preset support for Tidal playback.
 */
public class TidalPresetSingleton implements PresetPlaybackCallback, PresetHandler {

    /**
     * Built when the class loads; the private constructor keeps this the only instance.
     */
    private static final TidalPresetSingleton INSTANCE = new TidalPresetSingleton();

    private TidalPresetSingleton() {
    }

    public static TidalPresetSingleton getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean canPlay(Context context, DeviceGroup device, PresetRecord preset) {
        TidalManager manager = TidalManager.getInstance();
        // A login is started when none is active, but its outcome is not checked, so this method
        // reaches its return with true in every case.
        if (!manager.isLoggedIn()) {
            manager.logIn(context, BrandDefaults.DEFAULT_BRAND);
        }
        return true;
    }

    @Override
    public boolean isSelectable() {
        TidalManager manager = TidalManager.getInstance();
        // Selectable only while the manager reports a content type other than NO_CONTENT.
        return manager.getContentType() != ContentType2.NO_CONTENT;
    }

    @Override
    public PresetDetails getPresetDetails() {
        TidalManager manager = TidalManager.getInstance();
        MediaSourceType type = MediaSourceType.TIDAL_MEDIA;
        // With no current track, or with any of the required strings null, the method falls
        // through to return null.
        Track track = manager.getCurrentTrack();
        if (track != null) {
            String serviceId = track.getContainerName();
            String container = track.getContainerName();
            String containerID = track.getContainerId();
            String extraData = track.getContentType();
            String imageUrl = track.getContainerImageUrl();
            // A missing image URL becomes an empty string, so a track without art can still be
            // saved as a preset.
            if (imageUrl == null)
                imageUrl = "";
            String userName = manager.getUserName();
            if (null != container && null != serviceId && null != containerID && null != extraData && null != userName) {
                // The extra data slot carries the track's content type string, the kind of value
                // fetchTracks parses back with ContentType2.fromValue. Shuffle and repeat mode are
                // taken from the manager so playPreset can reapply them.
                return new PresetDetails(type.getLabel(), container, imageUrl, serviceId, containerID, extraData,
                        "", userName, true, manager.isShuffleEnabled(), true, manager.getRepeatMode(), false);
            }
        }
        return null;
    }

    @Override
    public SignInStatus checkSignIn(DeviceGroup device, String user) {
        SignInStatus status = SignInStatus.USER_DIFFERENT;
        TidalManager manager = TidalManager.getInstance();
        String userName = manager.getUserName();
        // USER_DIFFERENT is returned when the stored user name is set but does not equal the given user
        // value.
        if (StringUtils.isBlank(userName)) {
            // A null, empty or whitespace-only stored name means no account is known. A non-blank
            // name that differs from user, including a null user, keeps the USER_DIFFERENT
            // default.
            status = SignInStatus.SIGN_IN_FAILED;
        } else if (manager.getUserName().equals(user)) {
            // An entered session counts as signed in without checking the stored login.
            if (manager.isEntered()) {
                status = SignInStatus.SIGNED_IN;
            } else {
                try {
                    // getLogin may throw TidalException. A null login, a blank refresh token and a
                    // thrown exception all end as SIGN_IN_FAILED.
                    LoginData data = manager.getLogin();
                    if (data != null) {
                        String refreshToken = data.getRefreshToken();
                        // Without playback, sign-in holds only if the stored login has a refresh
                        // token that StringUtils.isNotBlank accepts.
                        if (StringUtils.isNotBlank(refreshToken)) {
                            status = SignInStatus.SIGNED_IN;
                        } else {
                            status = SignInStatus.SIGN_IN_FAILED;
                        }
                    } else {
                        status = SignInStatus.SIGN_IN_FAILED;
                    }
                } catch (TidalException e) {
                    status = SignInStatus.SIGN_IN_FAILED;
                    e.printStackTrace();
                }
            }
        }
        return status;
    }

    @Override
    public void startSignIn(Context context, DeviceGroup device, String log, String pass, String svcUsername, String svcPass) {
        // Sign-in is not done here. A local broadcast within the app asks a receiver to open the
        // music service login for TIDAL_MEDIA, with the given login name as an extra.
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", log);
        data.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", MediaSourceType.TIDAL_MEDIA);
        intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void stopZone(ZoneId zoneId) {
        TidalManager manager = TidalManager.getInstance();
        // Stopping is delegated entirely to the manager for that zone.
        manager.stopZone(zoneId);
    }

    @SuppressLint("MissingPermission")
    @Override
    public FileCheckError playPreset(PresetRecord preset, ZoneId zoneId) {
        Logger.debug("TidalPresetSingleton", String.format(Locale.getDefault(), "startPlaybackOfService - preset %s", preset));
        TidalManager manager = TidalManager.getInstance();
        // INVALID_URL is what the caller gets unless playTracks runs: blank extra data, a null
        // result, or a null or empty track array all leave it unchanged. A TidalException inside
        // the block is logged, and the last assigned error is returned.
        FileCheckError error = FileCheckError.INVALID_URL;
        try {
            if (StringUtils.isNotBlank(preset.getExtraData())) {
                TrackResultSet result = fetchTracks(preset);
                if (result != null && result.getTracks() != null && result.getTracks().length > 0) {
                    // Each track takes the preset's container name, its path as container id, its
                    // art URL and its content type. getPresetDetails reads these same fields back
                    // from the current track.
                    for (Track track : result.getTracks()) {
                        track.setContainerName(preset.getPresetContainer());
                        track.setContainerId(preset.getPresetPath());
                        track.setContainerImageUrl(preset.getPresetArtUrl());
                        track.setContentTypeString(preset.getExtraData());
                    }
                    // The array is copied into a mutable list, and playback starts at index 0, the
                    // first fetched track.
                    error = manager.playTracks(new ArrayList<>(Arrays.asList(result.getTracks())), 0, zoneId);
                    if (error == FileCheckError.NO_ERROR) {
                        // Shuffle and repeat from the preset are applied only after playback
                        // started without error.
                        manager.setShuffle(preset.isShuffleEnabled());
                        manager.setRepeatMode(preset.getRepeatModeEnum());
                    }
                }
            }
        } catch (TidalException e) {
            e.printStackTrace();
        }
        return error;
    }

    @Override
    public boolean matchesPreset(PresetRecord presetRecord1, PresetRecord presetRecord2) {
        // Name, art URL, container and path must match exactly. Device ids are compared as sets,
        // so order and duplicates are ignored: [a, b, a] matches [b, a].
        return presetRecord1.getPresetName().equals(presetRecord2.getPresetName()) &&
                presetRecord1.getPresetArtUrl().equals(presetRecord2.getPresetArtUrl()) &&
                presetRecord1.getPresetContainer().equals(presetRecord2.getPresetContainer()) &&
                presetRecord1.getPresetPath().equals(presetRecord2.getPresetPath()) &&
                new HashSet<>(presetRecord1.getDeviceIds()).equals(new HashSet<>(presetRecord2.getDeviceIds()));
    }

    private TrackResultSet fetchTracks(PresetRecord presetRecord) {
        TidalManager manager = TidalManager.getInstance();
        TrackResultSet result = null;
        // An unrecognised extra data string gives null, so no fetch happens and playPreset keeps
        // INVALID_URL.
        ContentType2 type = ContentType2.fromValue(presetRecord.getExtraData());

        if (type != null) {
            try {
                switch (type) {
                    case ALBUM:
                        // For albums the preset path holds the numeric album id. Every branch asks
                        // for offset 0 and limit 50, so at most the first 50 tracks are played.
                        result = manager.getAlbumTracks(Long.valueOf(presetRecord.getPresetPath()), 0, 50);
                        break;
                    case DISCOVERY:
                    case RISING:
                    case FEATURED:
                    case GENRE:
                        // The four explore types share one call: the content type's value string
                        // selects the matching ExploreCategory, and the path names the entry
                        // within it.
                        result = manager.getCategoryTracks(presetRecord.getPresetPath(),
                                ExploreCategory.fromValue(type.getValue()), 0, 50);
                        break;
                    case ARTIST:
                        result = manager.getArtistTracks(Long.valueOf(presetRecord.getPresetPath()), 0, 50);
                        break;
                    case PLAYLIST:
                        // The playlist id is passed as a string and sorted by ascending index, so
                        // tracks keep playlist order.
                        result = manager.getPlaylistTracks(presetRecord.getPresetPath(), SortOrder.ASC,
                                TrackSortField.INDEX, 0, 50);
                        break;
                    case FAVORITE:
                        // Favorites ignore the preset path and come back sorted by track name,
                        // ascending, in all directions.
                        result = manager.getFavoriteTracks(SortOrder.ASC, TrackSortField.NAME,
                                SortDirection.ALL, 0, 50);
                        break;

                }
            } catch (TidalException e) {
                // A failed fetch is logged, and null is returned like an unsupported type.
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public String[] getRequiredPermissions() {
        return null;
    }

    @Override
    public int getVersion() {
        return -1;
    }
}
