/*
 * Connects presets to the Rhapsody music service. It reports whether a preset can be taken,
 * captures the current station or track as PresetDetails, checks sign-in and replays a saved
 * preset by rebuilding a play queue. Playback state and queue calls go through the RhapsodyService
 * singleton, and RhapsodySingleton converts items to and from JSON. A track preset's extra data
 * decodes to a RhapsodySortState whose provider picks the track list: POST is loaded inline in
 * playPreset and every other provider goes through fetchTracks. Any other preset type decodes to a
 * RhapsodyStation and gets a station queue.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.preset.util.PresetDetails;
import com.solrovia.playfi.preset.util.PresetHandler;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyItem;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.rhapsody.source.task.AlbumPlaylistLoadTask;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class RhapsodyPresetSingleton implements PresetPlaybackCallback, PresetHandler {

    /**
     * Created eagerly when the class loads; the private constructor stops other code from making
     * more instances.
     */
    private static final RhapsodyPresetSingleton INSTANCE = new RhapsodyPresetSingleton();

    public static RhapsodyPresetSingleton getInstance() {
        return INSTANCE;
    }

    private RhapsodyPresetSingleton() {

	}

    //<editor-fold desc="Music Service Layer">
    @Override
    public boolean canPlay(Context applicationContext, DeviceGroup deviceGroup, PresetRecord presetRecord) {
        // This method always returns true; its only side effect is to initialize the service with
        // the default brand when it has not started.
        boolean canPlay = true;
        RhapsodyService rhapsodyService = RhapsodyService.getInstance();

        if (!rhapsodyService.isStarted()) {
            rhapsodyService.initialize(applicationContext, BrandDefaults.DEFAULT_BRAND);
        }
        return canPlay;
    }

    @Override
    public boolean isSelectable() {
        // Only true when the service reports a non-blank content type; null, empty and
        // whitespace-only values all give false.
        return !StringUtils.isBlank(RhapsodyService.getInstance().getCurrentContentType());
    }

    /**
     *  Get current details from music service layer.
     */
    @Override
    public PresetDetails getPresetDetails() {

        // These defaults remain for a null source and for source types that no case handles. With
        // trackName still null, the completeness check fails and the method returns null.
        boolean isPlayable = false;
        boolean isShuffled = false;
        boolean isSeekable = false;
        RepeatMode repeatMode = RepeatMode.REPEAT_OFF;

        String album = null;
        String trackName = null;
        // albumArtUrl is not part of the completeness check below, so it may be empty or be
        // whatever the image getters return.
        String albumArtUrl = "";
        String audioContentId = null;
        String path = null;
        String session = null;

        RhapsodyService rhapsodyService = RhapsodyService.getInstance();
        RhapsodySingleton rhapsodySingleton = RhapsodySingleton.getInstance();
        MediaSourceType currentPlayerState = rhapsodyService.getAudioSource();

        if(currentPlayerState!=null) {

            switch (currentPlayerState) {
                // Stations are never playable, shuffled or seekable. Album and content id are set
                // to empty strings, not null, so the completeness check can still pass, and the
                // path is the station as JSON.
                case RHAPSODY_RADIO: {
                    isPlayable = false;
                    isShuffled = false;
                    isSeekable = false;
                    RhapsodyItem currentStation = rhapsodyService.getCurrentStation();
                    if (currentStation != null) {
                        trackName = currentStation.getName();
                        albumArtUrl = rhapsodyService.getImageUrl(currentStation.getId());
                        album = "";
                        audioContentId = "";
                        path = rhapsodySingleton.toJson(currentStation);
                    }
                    break;
                }
                case RHAPSODY_TRACK: {
                    isPlayable = true;
                    isShuffled = rhapsodyService.isShuffleEnabled();
                    isSeekable = true;

                    RhapsodyTrack currentTrack = rhapsodyService.getCurrentTrack();
                    repeatMode = rhapsodyService.getRepeatMode();

                    if (currentTrack != null) {
                        // Both the name and the album come from the container, so a track preset
                        // is named after the album or playlist that holds the track. The container
                        // id becomes the content id, and these values are the ones playPreset
                        // stamps onto every queued track.
                        trackName = currentTrack.getContainerName();
                        album = currentTrack.getContainerName();
                        albumArtUrl = currentTrack.getContainerImageUrl();
                        audioContentId = currentTrack.getContainerId();
                        path = rhapsodySingleton.toJson(currentTrack);
                    }
                    break;
                }
            }
            // The signed-in email serves as the session. Without one, null is returned whatever is
            // playing.
            session = rhapsodyService.getUserEmail();

            // All five strings must be non-null. For example, a radio source with no current
            // station leaves trackName null, so the result is null.
            if (trackName != null && album != null && audioContentId != null && path != null && session != null) {

                return new PresetDetails(currentPlayerState.getLabel(),
                        trackName, albumArtUrl, album,
                        audioContentId, path, "", session,
                        isPlayable,
                        isShuffled,
                        isSeekable,
                        repeatMode,
                        false);
            }
        }
        return null;

    }

    @Override
    public PresetPlaybackCallback.SignInStatus checkSignIn(DeviceGroup deviceGroup, String username) {
        // Check if Rhapsody has valid sessionKey
        // If offline status, just let user continue.
        RhapsodyService rhapsodyService = RhapsodyService.getInstance();
        // There are three outcomes. A blank stored email gives SIGN_IN_FAILED. An email that
        // differs from the preset's username gives USER_DIFFERENT. A matching email gives
        // SIGNED_IN, either at once when already logged in or after a successful fresh login.
        PresetPlaybackCallback.SignInStatus signInStatus;

        if(StringUtils.isBlank(rhapsodyService.getUserEmail())){
                signInStatus = PresetPlaybackCallback.SignInStatus.SIGN_IN_FAILED;
        } else if(rhapsodyService.getUserEmail().equals(username)){
            if(rhapsodyService.isLoggedIn()){
                signInStatus = PresetPlaybackCallback.SignInStatus.SIGNED_IN;
            } else {
                try{
                    // When online, a fresh playback URL is fetched and stored with login
                    // before success is reported. A null URL and a RhapsodyException both give
                    // SIGN_IN_FAILED.
                    String newConnNetURL = rhapsodyService.getPlaybackUrl(username);
                    if(newConnNetURL != null){
                        rhapsodyService.login(username, newConnNetURL);
                        signInStatus = PresetPlaybackCallback.SignInStatus.SIGNED_IN;
                    } else {
                        signInStatus = PresetPlaybackCallback.SignInStatus.SIGN_IN_FAILED;
                    }

                } catch (RhapsodyException e) {
                    e.printStackTrace();
                    signInStatus = PresetPlaybackCallback.SignInStatus.SIGN_IN_FAILED;
                }
            }
        } else {
            // Different Session Key
            signInStatus = PresetPlaybackCallback.SignInStatus.USER_DIFFERENT;
        }

        return signInStatus;
    }

    @Override
    public void startSignIn(Context applicationContext, DeviceGroup deviceGroup, String username, String audioContentSourceLabel, String audioContentSourceImageUrl, String audioContentSourceContainer){
        // Request sign in via broadcast intent
        Intent intent = new Intent();
        // The username and the RHAPSODY_TRACK source type travel as extras on a local in-process
        // broadcast. The method returns at once and does not wait for a sign-in result.
        Bundle launchExtras = new Bundle();
        launchExtras.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", username);
        launchExtras.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login",
                MediaSourceType.RHAPSODY_TRACK);
        intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(launchExtras);
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
    }

    @Override
    public void stopZone(ZoneId id) {
        RhapsodyService rhapsodyService = RhapsodyService.getInstance();
        // The only step is notifyUpdate for the zone; nothing in this method acts on playback
        // directly.
        rhapsodyService.notifyUpdate(id);
    }

    @Override
    public String[] getRequiredPermissions() {
        // Returns null rather than an empty array, so callers must handle null.
        return null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public FileCheckError playPreset(PresetRecord presetRecord, ZoneId id) {
        Logger.debug("RhapsodyPresetSingleton", String.format(Locale.getDefault(),
                "startPlaybackOfService - preset %s", presetRecord));

        RhapsodyService rhapsodyService = RhapsodyService.getInstance();
        // INVALID_URL remains the result whenever no queue is built: a null sort state or
        // provider, an empty or missing track list, an unhandled provider, or a RhapsodyException.
        FileCheckError result = FileCheckError.INVALID_URL;    // default error
        // The type is recovered from the stored source description label. Any type other than
        // RHAPSODY_TRACK is treated as a station preset.
        MediaSourceType type = MediaSourceType.fromLabel(presetRecord.getAudioContentSourceDescription());
        RhapsodyStation station;

        try {
            RhapsodyTrackResultSet trackResultSet;
            RhapsodySortState sortState;

            if (type == MediaSourceType.RHAPSODY_TRACK) {
                // For track presets the extra data decodes to a RhapsodySortState. Its provider
                // decides how the tracks are fetched.
                sortState = (RhapsodySortState) RhapsodySingleton.getInstance()
                        .fromJson(presetRecord.getExtraData(), type);

                if(sortState != null && sortState.getProvider() != null){
                    // POST presets load either a playlist or an album by preset path, chosen by
                    // the sort order. Either load reads at most 1000 tracks starting at offset 0.
                    if(sortState.getProvider() == RhapsodyContentType.POST){
                        String contentType = null;
                        if ( sortState.getSortOrder() == AlbumPlaylistLoadTask.LoadType.PLAYLIST) {
                            trackResultSet = rhapsodyService.getPlaylistTracks(
                                    presetRecord.getPresetPath(), 0, 1000);
                            contentType = RhapsodyContentType.toPlayerContentType(RhapsodyContentType.PLAYLIST);
                        } else {
                            trackResultSet = rhapsodyService.getAlbumTracks(
                                    presetRecord.getPresetPath(), 0, 1000);
                            contentType = ContentType2.ALBUM.getValue();
                        }
                        // This branch rejects an empty track array. The fetchTracks branch below
                        // passes an empty array on to createQueue.
                        if (trackResultSet != null && trackResultSet.getTracks() != null
                                && trackResultSet.getTracks().length > 0) {
                            // Each track is stamped with the preset's container id, name and art.
                            // This is what lets getPresetDetails rebuild the same preset from
                            // whichever track is current.
                            for (RhapsodyTrack track : trackResultSet.getTracks()) {
                                track.setTracksProviderEnum(sortState.getProvider().getValue());
                                track.setContainerId(presetRecord.getPresetPath());
                                track.setContainerName(presetRecord.getPresetName());
                                track.setContainerImageUrl(presetRecord.getPresetArtUrl());
                                track.setContentTypeString(contentType);
                            }

                            // Shuffle is turned off and createQueue gets false, so POST presets
                            // ignore the shuffle and repeat stored in the preset. createQueue's
                            // own result is returned unchanged.
                            rhapsodyService.setShuffle(false);
                            result = rhapsodyService.createQueue(new ArrayList<>(Arrays
                                    .asList(trackResultSet.getTracks())), 0, id, false);
                        }
                    } else {
                        trackResultSet = fetchTracks(presetRecord, type);

                        // Shuffle and repeat from the preset are applied only after createQueue
                        // returns NO_ERROR. Any other createQueue error is replaced by the
                        // INVALID_URL default.
                        if (trackResultSet != null && trackResultSet.getTracks() != null
                                && rhapsodyService.createQueue(new ArrayList<>(Arrays
                                    .asList(trackResultSet.getTracks())), 0, id, presetRecord.isShuffleEnabled()) ==
                                    FileCheckError.NO_ERROR) {

                            rhapsodyService.setShuffle(presetRecord.isShuffleEnabled());
                            rhapsodyService.setRepeatMode(presetRecord.getRepeatModeEnum());
                            result = FileCheckError.NO_ERROR;
                        }
                    }
                }
            } else {
                // Non-track presets decode the extra data as a station, and createStationQueue's
                // result is returned unchanged.
                station = (RhapsodyStation) RhapsodySingleton.getInstance().fromJson(
                        presetRecord.getExtraData(), type);
                result = rhapsodyService.createStationQueue(station, id);
            }

        } catch (RhapsodyException e) {
            // An exception from any fetch or queue call is only printed, and the current result,
            // normally INVALID_URL, is returned.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean matchesPreset(PresetRecord preset1, PresetRecord preset2){
        // Device ids are compared as sets, so order and duplicates are ignored: [a, b, a] matches
        // [b, a]. The content type is read from preset1 only.
        boolean matches;
        MediaSourceType type = MediaSourceType.fromLabel(preset1.getAudioContentSourceDescription());
        Set<String> set1 = new HashSet<>(preset1.getDeviceIds());
        Set<String> set2 = new HashSet<>(preset2.getDeviceIds());
        boolean sameDevices = set1.equals(set2);

        // Track presets match on container and path. All other types match on name and art URL.
        if (type == MediaSourceType.RHAPSODY_TRACK){
            matches = sameDevices &&
                    preset1.getPresetContainer().equals(preset2.getPresetContainer()) &&
                    preset1.getPresetPath().equals(preset2.getPresetPath());
        } else {
            matches = sameDevices &&
                    preset1.getPresetName().equals(preset2.getPresetName()) &&
                    preset1.getPresetArtUrl().equals(preset2.getPresetArtUrl());
        }
        return matches;
    }

    //</editor-fold>

    //<editor-fold desc="Helper Methods">
    private RhapsodyTrackResultSet fetchTracks(PresetRecord presetRecord, MediaSourceType type) {
        // Returns the provider's tracks stamped with the preset's container data, or null for an
        // unhandled provider or a RhapsodyException. The sort state is not null-checked here;
        // playPreset calls this only after its own checks.
        RhapsodyTrackResultSet tracks;
        RhapsodySortState sortState = (RhapsodySortState) RhapsodySingleton.getInstance()
                .fromJson(presetRecord.getExtraData(), type);
        RhapsodyService rhapsodyService = RhapsodyService.getInstance();

        try {

            // Each call reads from offset 0 with a limit of 1000. FAVORITE, TOP and USER_LIBRARY
            // ignore the preset path, while the other handled providers use it as the id.
            switch (sortState.getProvider()) {

                case FAVORITE:
                    tracks = rhapsodyService.getFavoriteTracks(0, 1000);
                    break;
                case TOP:
                    tracks = rhapsodyService.getTopTracks(0, 1000);
                    break;
                case PLAYLIST:
                    tracks = rhapsodyService.getPlaylistTracks(presetRecord.getPresetPath(), 0, 1000);
                    break;
                case ARTIST:
                    tracks = rhapsodyService.getArtistTopTracks(presetRecord.getPresetPath(), 0, 1000);
                    break;
                case GENRE:
                    tracks = rhapsodyService.getGenreTopTracks(presetRecord.getPresetPath(), 0, 1000);
                    break;
                case ALBUM:
                    // Albums from the user's library load through the container call; other albums
                    // use the album tracks call with the preset path.
                    if (sortState.isAscending()) {
                        tracks = rhapsodyService.getLibraryAlbumTracks(0, 1000, presetRecord.getPresetPath());
                    } else {
                        tracks = rhapsodyService.getAlbumTracks(presetRecord.getPresetPath(), 0, 1000);
                    }
                    break;
                case USER_LIBRARY:
                    tracks = rhapsodyService.getLibraryTracks(0, 1000);
                    break;
                default:
                    // Any other provider, POST included, yields null, which playPreset turns into
                    // INVALID_URL.
                    tracks = null;

            }
            if (tracks != null && tracks.getTracks() != null) {
                for (RhapsodyTrack track : tracks.getTracks()) {
                    track.setTracksProviderEnum(sortState.getProvider().getValue());
                    // The ascending flag is stored on each track as its user-library-album marker,
                    // the same flag that picked the library call for ALBUM.
                    track.setUserLibALbum(sortState.isAscending());
                    track.setContainerId(presetRecord.getPresetPath());
                    track.setContainerName(presetRecord.getPresetName());
                    track.setContainerImageUrl(presetRecord.getPresetArtUrl());
                    // The content type string is derived from the provider, unlike the POST
                    // branch, which picks playlist or album explicitly.
                    track.setContentTypeString(RhapsodyContentType.toPlayerContentType(sortState.getProvider()));

                }
            }
        } catch (RhapsodyException e) {
            e.printStackTrace();
            tracks = null;
        }
        return tracks;
    }

	@Override
	public int getVersion() {
		// Always returns -1.
		return -1;
	}

    //</editor-fold>
}
