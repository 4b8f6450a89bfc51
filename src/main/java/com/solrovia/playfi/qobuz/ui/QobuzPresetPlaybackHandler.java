/*
 * Eager singleton that plays Qobuz presets. It delegates every service call to the QobuzService
 * singleton, so login state, the current track, shuffle and repeat live there rather than in this
 * object. Before playback, the caller's sequence of calls is canPlay to initialise the service,
 * then checkSignIn to log in with a stored token when the username matches, and startSignIn to
 * broadcast a login request when it doesn't. playPreset fetches the preset's container tracks,
 * stamps the preset's metadata onto each one, starts playback from the first track and then
 * applies the shuffle and repeat modes. getPresetDetails builds a new preset from the current
 * track.
 */
package com.solrovia.playfi.qobuz.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.philips.playfi.R;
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
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * An implementation of the {@link PresetHandler} and {@link PresetPlaybackCallback} interfaces
 * used for playing Qobuz presets.
 */
public class QobuzPresetPlaybackHandler implements PresetPlaybackCallback, PresetHandler {
    /**
     * Created during class initialisation, and the private constructor makes getInstance the only
     * way to reach it.
     */
    private static final QobuzPresetPlaybackHandler instance = new QobuzPresetPlaybackHandler();
    private QobuzPresetPlaybackHandler() {}

    /**
     * Retrieve the singleton object instance.
     *
     * @return  The {@link QobuzPresetPlaybackHandler} singleton object
     */
    public static QobuzPresetPlaybackHandler getInstance() {
        return instance;
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    @Override
    public boolean isSelectable() {
        // Check stream token
        final QobuzService qobuzService = QobuzService.getInstance();
        // Selectable only when the service's stream token is non-null and contains a
        // non-whitespace character.
        return StringUtils.isNotBlank(qobuzService.getStreamToken());
    }

    @Override
    public PresetDetails getPresetDetails() {
        final QobuzService qobuzService = QobuzService.getInstance();
        // Precondition: the service must have a current track, because its fields are read below
        // without a null check.
        final Track track = qobuzService.getCurrentTrack();

        // Create the Preset Details for Qobuz
        return new PresetDetails(MediaSourceType.QOBUZ_TRACK.getLabel(), track.getContainerName(), track.getContainerImageUrl(), track.getContentType(),
                track.getContainerId(), track.getContainerName(), "", qobuzService.getUsername(), true, qobuzService.isShuffle(), true,
                qobuzService.getRepeatMode(), false);
    }

    @Override
    public boolean canPlay(final Context context, final DeviceGroup deviceGroup, final PresetRecord presetRecord) {
        try{
            // A QobuzException from initialisation means the preset cannot be played; any other
            // exception propagates to the caller.
            QobuzService.getInstance().initialize(context);
            return true;
        }catch(QobuzException e){
            return false;
        }
    }

    @Override
    public SignInStatus checkSignIn(final DeviceGroup deviceGroup, final String username) {
        final QobuzService qobuzService = QobuzService.getInstance();
        // A blank stored username fails before any comparison. Otherwise the match is exact and
        // case-sensitive: stored "user1" with "user1" logs in, while "User1" returns
        // USER_DIFFERENT.
        if (StringUtils.isBlank(qobuzService.getUsername()))
            return SignInStatus.SIGN_IN_FAILED;
        else if (qobuzService.getUsername().equals(username)) {
            try {
                // Login runs only when the session is not already logged in, using the token
                // looked up under the username and the UI manager's country code.
                if(!qobuzService.isLoggedIn()) {
                    final String authToken = qobuzService.lookupString(username);
                    qobuzService.login(username, authToken, QobuzUiManager.getCountryCode());
                }
                return SignInStatus.SIGNED_IN;
            } catch (QobuzException e) {
                // Failed to sign in
                return SignInStatus.SIGN_IN_FAILED;
            }
        } else
            return SignInStatus.USER_DIFFERENT;
    }

    @Override
    public void startSignIn(final Context context, final DeviceGroup deviceGroup, final String username, final String title, final String message, final String where) {
        // Still need to sign into Qobuz, so do so now
        Intent intent = new Intent();
        // The bundle carries the username and the QOBUZ_TRACK source type, so the receiver knows
        // which service login to open and for whom. LocalBroadcastManager delivers it only within
        // this app's process.
        final Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", username);
        bundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", MediaSourceType.QOBUZ_TRACK);
        intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void stopZone(final ZoneId zoneId) {
        QobuzService.getInstance().attachListener(zoneId);
    }

    @SuppressLint("MissingPermission")
    @Override
    public FileCheckError playPreset(final PresetRecord preset, final ZoneId zoneId) {
        Logger.debug("PandoraPresetSingleton", String.format(Locale.getDefault(), "startPlaybackOfService - preset %s", preset));
        final QobuzService qobuzService = QobuzService.getInstance();

        try {
            // The stored container must name a ContentType2 ignoring case; for example, "album"
            // becomes ALBUM. An unknown name makes valueOf throw IllegalArgumentException, which
            // is not caught here.
            final ContentType2 contentType = ContentType2.valueOf(preset.getPresetContainer().toUpperCase());
            // Stays null for any content type outside the four cases, which leads to INVALID_URL
            // below.
            TrackDataSet trackDataSet = null;

            switch (contentType) {
                case ALBUM:
                    // All four fetches pass the same 0 and 1000 window arguments.
                    trackDataSet = qobuzService.getAlbumDetails(preset.getPresetPath(), 0, 1000).getTrackDataSet();
                    break;
                case PLAYLIST:
                    trackDataSet = qobuzService.getPlaylistWithExtras(preset.getPresetPath(),
                            QobuzTypes.PlaylistExtra.EXTRA_TRACKS, 0, 1000).getTrackDataSet();
                    break;
                case FAVORITE:
                    trackDataSet = qobuzService.getFavoriteTracks(0, 1000);
                    break;
                case PURCHASED:
                    // Purchases are fetched with empty strings, false and the TRACKS scope, and
                    // only their track set is used.
                    trackDataSet = qobuzService.getUserPurchases("", "", false, QobuzTypes.SearchScope.TRACKS, 0, 1000).getTrackDataSet();
                    break;
                default:
                    break;
            }

            // A null set, a null item array or an empty array returns INVALID_URL before any
            // playback is attempted.
            if (trackDataSet == null || trackDataSet.getItems() == null || trackDataSet.getItems().length <= 0)
                return FileCheckError.INVALID_URL;

            // Each track's container fields are overwritten with the preset's. getPresetDetails
            // later reads the current track's container name, id, image URL and type, so this
            // makes a preset saved during this playback repeat the original preset's values.
            for (final Track current : trackDataSet.getItems()) {
                current.setContainerName(preset.getPresetName());
                current.setContainerId(preset.getPresetPath());
                current.setContainerImageUrl(preset.getPresetArtUrl());
                current.setContentTypeString(preset.getPresetContainer());
            }

            // The array is copied into a mutable ArrayList, and playback starts at index 0 with
            // the preset's shuffle flag.
            final FileCheckError result = qobuzService.playTracks(new ArrayList<>(Arrays.asList(trackDataSet.getItems())), 0, true, preset.isShuffleEnabled(), zoneId);
            // Shuffle and repeat are stored on the service only after a NO_ERROR start, so a
            // failed start leaves the previous modes in place.
            if(result == FileCheckError.NO_ERROR) {
                qobuzService.setShuffle(preset.isShuffleEnabled());
                qobuzService.setRepeatMode(preset.getRepeatModeEnum());
            }
            return result;
        } catch (QobuzException e) {
            return FileCheckError.INVALID_URL;
        }
    }

    @Override
    public boolean matchesPreset(final PresetRecord presetOne, final PresetRecord presetTwo) {
        // Compare container, path, and device IDs
        return presetOne.getPresetContainer().equals(presetTwo.getPresetContainer()) && presetOne.getPresetPath().equals(presetTwo.getPresetPath())
                && new HashSet<>(presetOne.getDeviceIds()).equals(new HashSet<>(presetTwo.getDeviceIds()));
    }

    @Override
    public int getVersion() {
        return R.string.Runtime_Permission_Phone_State_Requirement;
    }
}
