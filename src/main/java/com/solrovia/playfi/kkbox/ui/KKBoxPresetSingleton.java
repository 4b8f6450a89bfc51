package com.solrovia.playfi.kkbox.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.ui.widgets.TracksProviderType;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.preset.util.PresetDetails;
import com.solrovia.playfi.preset.util.PresetHandler;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.kkbox.models.Album;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.LoginDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.TrackPlaylistDataSet;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * This class is a singleton implementation of the PresetPlaybackCallback and PresetHandler interfaces specifically for Presets of KKBox.
 */

public class KKBoxPresetSingleton implements PresetPlaybackCallback, PresetHandler {

    /**
     * Created once when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final KKBoxPresetSingleton instance = new KKBoxPresetSingleton();

    private KKBoxPresetSingleton() {}

    public static KKBoxPresetSingleton getInstance() {
        return instance;
    }

    @Override
    public boolean canPlay(@NonNull final Context context, @NonNull final DeviceGroup group, @NonNull final PresetRecord presetRecord) {
        KkboxManager kkboxManager = KkboxManager.getInstance();
        if (!kkboxManager.isEntered()) {
            kkboxManager.init(context, "com.philips.playfi");
        }
        return true;
    }

    @Override
    public boolean isSelectable() {
        KkboxManager kkboxManager = KkboxManager.getInstance();
        // Non-track sources are always selectable. A track queue is selectable only when the tracks
        // provider is non-null and maps to a provider other than SEARCH, because playPreset never
        // restarts a SEARCH queue.
        return kkboxManager.getPlayer() != MediaSourceType.KKBOX_TRACK || (kkboxManager.getTracksProvider() != null && TracksProviderType.fromValue(kkboxManager.getTracksProvider()) != TracksProviderType.SEARCH);
    }

    @Nullable
    @Override
    public PresetDetails getPresetDetails() {
        // Returns null unless a source is active and container, headline, headline id, serialized
        // extra and user name are all non-null. For example, a station with no name yields
        // null.
        Station station = null;
        Track track = null;
        String container = null;
        // Art starts as an empty string, not null, so a station whose image lookup returns null
        // still has non-null art.
        String art = "";
        String headline = null;
        String headlineId = null;
        String extra = null;
        String detailedHeadline = "";
        boolean shuffle = false;
        boolean skip = false;
        boolean playPause = false;
        RepeatMode repeatMode = RepeatMode.REPEAT_OFF;

        final KkboxManager kkboxManager = KkboxManager.getInstance();
        final KKBoxSingleton kkBoxSingleton = KKBoxSingleton.getInstance();
        final MediaSourceType mediaSourceType = kkboxManager.getPlayer();
        if (mediaSourceType != null) {
            switch (mediaSourceType) {
                case KKBOX_TRACK:
                    track = kkboxManager.getTrack();
                    if (track != null) {
                        container = track.getContainerName();
                        art = track.getContainerArtUrl();
                        Album album = track.getAlbum();
                        // Container art is kept, and album images replace it only when StringUtils.isEmpty
                        // accepts the current art value.
                        if (album != null && StringUtils.isEmpty(art)) {
                            art = ImageUtility.getImageUrl(album.getImages(), ImageSize.MEDIUM);
                        }
                        headline = container;
                        headlineId = track.getContainerId();
                        // The serialized track is what playPreset later deserializes into a
                        // KKBoxItemInfo for KKBOX_TRACK presets.
                        extra = kkBoxSingleton.serialize(track);
                    }
                    // Track queues enable skip and shuffle, and playPause follows the shuffle
                    // flag. Radio keeps all three false with repeat off.
                    skip = true;
                    playPause = kkboxManager.isShuffling();
                    shuffle = true;
                    // A null repeat mode from the manager is saved as REPEAT_OFF.
                    repeatMode = (kkboxManager.getRepeatMode() != null) ? kkboxManager.getRepeatMode() : RepeatMode.REPEAT_OFF;
                    break;
                case KKBOX_RADIO:
                    station = kkboxManager.getStation();
                    if (station != null) {
                        container = station.getName();
                        String url = ImageUtility.getImageUrl(station.getImages(), ImageSize.MEDIUM);
                        if (url != null) {
                            art = url;
                        }
                        headline = station.getName();
                        headlineId = station.getId();
                        extra = kkBoxSingleton.serialize(station);
                    }
                    break;
                default:
                    break;
            }

            // The user name is saved as the preset's user id, and checkSignIn compares its
            // userId argument against it.
            String userId = kkboxManager.getUsername();
            if (container != null && headline != null && headlineId != null && extra != null && userId != null) {
                return new PresetDetails(mediaSourceType.getLabel(), container, art, headline, headlineId, extra, detailedHeadline, userId, skip, playPause, shuffle, repeatMode, false);
            }
        }
        return null;
    }

    @Override
    public PresetPlaybackCallback.SignInStatus checkSignIn(@NonNull DeviceGroup group, @Nullable String userId) {
        KkboxManager kkBoxManager = KkboxManager.getInstance();
        if (StringUtils.isBlank(kkBoxManager.getUsername())) {
            return SignInStatus.SIGN_IN_FAILED;
        }

        if (kkBoxManager.getUsername().equals(userId)) {
            if (kkBoxManager.isLoggedIn()) {
                return SignInStatus.SIGNED_IN;
            }
            try {
                LoginDataSet loginDataSet = kkBoxManager.refreshLogin();
                if (loginDataSet != null && StringUtils.isNotBlank(loginDataSet.getRefreshToken())) {
                    return SignInStatus.SIGNED_IN;
                }
            } catch (KKBoxException exception) {
                // A KKBoxException from the refresh is logged and reported as SIGN_IN_FAILED.
                exception.printStackTrace();
            }
            return SignInStatus.SIGN_IN_FAILED;
        }

        return SignInStatus.USER_DIFFERENT;
    }

    @Override
    public void startSignIn(@NonNull Context context, @NonNull DeviceGroup group, @NonNull String presetDeviceUdn, String detailedHeadline, String headline, String signInDialogFragmentTag) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The preset device UDN travels in the username extra, and the login is requested for
        // KKBOX_RADIO.
        bundle.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", presetDeviceUdn);
        bundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", MediaSourceType.KKBOX_RADIO);
        intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void stopZone(@NonNull ZoneId zoneId) {
        KkboxManager.getInstance().registerListener(zoneId);
    }

    @Override
    @SuppressLint("MissingPermission")
    public FileCheckError playPreset(@NonNull PresetRecord record, @NonNull ZoneId zoneId) {
        // NO_ERROR is returned even when nothing starts: a null or SEARCH runnable, a null fetch,
        // or a KKBoxException all keep the initial value. Any label other than KKBOX_TRACK is
        // treated as a station.
        Logger.debug("KKBoxPresetSingleton", String.format(Locale.getDefault(), "startPlaybackOfService - preset %s", record));
        KkboxManager kkboxManager = KkboxManager.getInstance();
        FileCheckError error = FileCheckError.NO_ERROR;
        MediaSourceType mediaSourceType = MediaSourceType.fromLabel(record.getAudioContentSourceDescription());
        try {
            if (mediaSourceType == MediaSourceType.KKBOX_TRACK) {
                KKBoxItemInfo nextTrackRunnable = (KKBoxItemInfo) KKBoxSingleton.getInstance().deserialize(record.getExtraData(), mediaSourceType);
                if (nextTrackRunnable != null && nextTrackRunnable.getViewType() != null && nextTrackRunnable.getViewType() != TracksProviderType.SEARCH) {
                    TrackDataSet dataSet = fetchPresetTracks(record, nextTrackRunnable);
                    if (dataSet != null && dataSet.getTracks() != null) {
                        // Playback starts at index 0 on a mutable copy of the fetched array.
                        // Shuffle and repeat from the record are applied only if the player was
                        // created with NO_ERROR.
                        error = kkboxManager.startTracks(new ArrayList<>(Arrays.asList(dataSet.getTracks())), 0, true, zoneId, record.isShuffleEnabled());
                        if (error == FileCheckError.NO_ERROR) {
                            kkboxManager.setShuffle(record.isShuffleEnabled());
                            kkboxManager.setRepeatMode(record.getRepeatModeEnum());
                        }
                    }
                }
            } else {
                Station station = (Station) KKBoxSingleton.getInstance().deserialize(record.getExtraData(), mediaSourceType);
                error = kkboxManager.playStation(station, zoneId);
            }
        } catch (KKBoxException exception) {
            exception.printStackTrace();
        }

        return error;
    }

    /**
     * Used to compare two PresetRecords that belong to KKBox.
     * Two KKBox PresetRecords should be considered equivalent if they have the same Path, Container and DeviceIds;
     * any other difference, such as a different PresetId or ZoneId should be ignored.
     * @param record1 (Cannot be null) {@link PresetRecord} to be compared.
     * @param record2 (Cannot be null) {@link PresetRecord} to be compared.
     * @return Boolean indicating whether these 2 Presets are equivalent.
     */
    @Override
    public boolean matchesPreset(@NonNull PresetRecord record1, @NonNull PresetRecord record2) {

        //Return true only if same containers, same path and set of Devices Ids are equal.
        return record1.getPresetContainer().equals(record2.getPresetContainer()) &&
                record1.getPresetPath().equals(record2.getPresetPath()) &&
                new HashSet<>(record1.getDeviceIds()).equals(new HashSet<>(record2.getDeviceIds()));
    }

    /**
     * Method to fetch up to 500 tracks for the preset from the {@link KkboxManager}.<br>
     * <p>
     * The fetched tracks are tagged with the preset's container, art and track provider information.
     * @param record - The {@link PresetRecord} containing track information.
     * @param nextTrackRunnable - The {@link KKBoxItemInfo} containing track playback information.
     * @return Returns a {@link TrackDataSet} containing the fetched tracks.
     */
    private TrackDataSet fetchPresetTracks(@NonNull PresetRecord record, @NonNull KKBoxItemInfo nextTrackRunnable) {
        KkboxManager kkboxManager = KkboxManager.getInstance();

        TrackDataSet trackDataSet = null;
        try {
            // View types other than ALBUM, SONG and PLAYLIST leave the result null, so playPreset
            // starts nothing. Each fetch asks for at most 500 tracks from offset 0. SONG ignores
            // the preset path.
            switch (nextTrackRunnable.getViewType()) {
                case ALBUM:
                    trackDataSet = kkboxManager.getTracksByTag(record.getPresetPath(), 500, 0);
                    break;
                case SONG:
                    trackDataSet = kkboxManager.getTracks(500, 0);
                    break;
                case PLAYLIST:
                    trackDataSet = fetchPlaylistTracks(nextTrackRunnable.getContentType(), record.getPresetPath(), 500, 0);
                    break;
            }

            // Every fetched track is re-tagged with the preset's container id, name and art. This
            // lets getPresetDetails report the same container if this queue is saved again.
            if (trackDataSet != null && trackDataSet.getTracks() != null) {
                for (Track track : trackDataSet.getTracks()) {
                    track.setContainerId(record.getPresetPath());
                    track.setContainerName(record.getPresetContainer());
                    track.setPlaylistTrackType(nextTrackRunnable.getContentType().getLabel());
                    track.setTracksProvider(nextTrackRunnable.getViewType().getValue());
                    track.setContainerArtUrl(record.getPresetArtUrl());
                }
            }
        } catch (KKBoxException exception) {
            // The exception is not rethrown. If the fetch failed, null is returned.
            exception.printStackTrace();
        }

        return trackDataSet;
    }

    private TrackDataSet fetchPlaylistTracks(PlayfiAppCredentials.PlaylistType playlistType, String containerId, int limit, int offset) throws KKBoxException {
        KkboxManager kkboxManager = KkboxManager.getInstance();
        // MY_PLAYLIST goes through search with the container id. The other listed types go through
        // playlist lookup.
        switch (playlistType) {
            case MY_PLAYLIST:
                return kkboxManager.getTracksBySearch(containerId, limit, offset);
            case COLLECTED_PLAYLISTS:
            case SEARCHED_PLAYLISTS:
            case DEFAULT:
                return kkboxManager.getTracksByPlaylist(containerId, limit, offset);
            case NEW_HITS_PLAYLIST:
                // NEW_HITS_PLAYLIST ignores limit and offset. A null playlist falls through to
                // default and returns null.
                TrackPlaylistDataSet kkplaylist = kkboxManager.getTrackPlaylist(containerId);
                if (kkplaylist != null) {
                    return kkplaylist.getTrackDataSet();
                }
            default:
                return null;
        }
    }

    @Override
    public String[] getRequiredPermissions() {
        // Null, not an empty array, so callers must handle null.
        return null;
    }

    @Override
    public int getVersion() {
        return -1;
    }
}
