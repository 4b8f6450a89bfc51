/*
 * Handles presets for Radio.com through a single eager instance. Sign-in is never required and
 * canPlay is always true. getPresetDetails builds preset details from the station or episode now
 * playing in RadioDotComSingleton. playPreset reads a stored preset's path as a numeric id and
 * starts station or episode playback on the given zone. matchesPreset compares two records field
 * by field and treats their device ids as a set.
 */
package com.solrovia.playfi.radiodotcom;

import android.annotation.SuppressLint;
import android.content.Context;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.util.PresetDetails;
import com.solrovia.playfi.preset.util.PresetHandler;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.radiodotcom.models.Episode;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.Station;

import org.apache.commons.lang3.StringUtils;

import java.util.HashSet;
import java.util.Locale;

public class RadioDotComPresetHandler implements PresetPlaybackCallback, PresetHandler {

    private static final RadioDotComPresetHandler instance = new RadioDotComPresetHandler();

    public static RadioDotComPresetHandler getInstance(){
        return instance;
    }

    private RadioDotComPresetHandler() {

    }

    @Override
    public SignInStatus checkSignIn(DeviceGroup deviceGroup, String artwork) {
        return SignInStatus.NO_SIGN_IN_REQUIRED;
    }

    @Override
    public void startSignIn(Context context, DeviceGroup device, String artwork, String title, String subtitle, String userId) {

    }

    @Override
    public boolean canPlay(Context context, DeviceGroup device, PresetRecord presetRecord) {
        return true;
    }


    @Override
    public PresetDetails getPresetDetails() {
        String name;
        String artUrl;
        String container;
        String presetId;
        PresetDetails details = null;
        RadioDotComSingleton rdcSingleton = RadioDotComSingleton.getInstance();

        MediaSourceType mediaSourceType;
        // A playing station takes priority over a playing episode; with neither, no details are
        // returned.
        if(rdcSingleton.getNowPlayingStation() != null) {

            Station station = rdcSingleton.getNowPlayingStation();
            name = station.getName();
            // For a station, the station name serves as both the name and the container.
            container = station.getName();
            presetId = Integer.toString(station.getID());
            artUrl = station.getSquareLogoSmall();
            mediaSourceType = MediaSourceType.RADIODOTCOM_STATION;
        } else if(rdcSingleton.getNowPlayingEpisode() != null) {
            Episode episode = rdcSingleton.getNowPlayingEpisode();
            // For an episode, the podcast title is the name and the episode title is the
            // container.
            name = episode.getPodcastTitle();
            container = episode.getTitle();
            presetId = Integer.toString(episode.getID());
            artUrl = episode.getImageURL();
            mediaSourceType = MediaSourceType.RADIODOTCOM_PODCAST;
        } else {
            return null;
        }
        // Details are built only when the name and container are non-null. The id comes from
        // Integer.toString, so it is never null. A missing art URL becomes an empty string.
        if(container!=null && name!=null && presetId!=null) {
            details = new PresetDetails(mediaSourceType.getLabel(),
                    container,
                    artUrl == null ? "" : artUrl,
                    name,
                    presetId,
                    "",
                    "",
                    "",
                    false,
                    false,
                    false,
                    RepeatMode.REPEAT_ALL,
                    false
            );
        }

        return details;
    }

    @Override
    public void stopZone(ZoneId zone) {
        RadioDotComSingleton.getInstance().setPlaybackListener(zone);
    }

    @SuppressLint("MissingPermission")
    @Override
    public FileCheckError playPreset(PresetRecord presetRecord, ZoneId zone) {

        Logger.debug("RadioDotComPresetSingleton", String.format(Locale.getDefault(), "startPlaybackOfService - preset %s", presetRecord));
        // INVALID_URL is returned when the path is blank, when the source label names neither a
        // station nor a podcast, or when RadioDotComException is thrown.
        FileCheckError fileCheckError = FileCheckError.INVALID_URL;
        RadioDotComSingleton rdcSingleton = RadioDotComSingleton.getInstance();
        if (StringUtils.isNotBlank(presetRecord.getPresetPath())) {

            // Based on audioContentSource, play this preset as a station or as an episode

            try {
                // The path is parsed as a decimal id. For example, path "42" with the station
                // label plays getStationByID(42). A non-numeric path throws NumberFormatException,
                // which this catch does not handle.
                if (MediaSourceType.fromLabel(presetRecord.getAudioContentSourceDescription()) == MediaSourceType.RADIODOTCOM_STATION) {
                    fileCheckError = rdcSingleton.startStationPlayback(rdcSingleton.getStationByID(Integer.parseInt(presetRecord.getPresetPath())), zone);
                } else if (MediaSourceType.fromLabel(presetRecord.getAudioContentSourceDescription()) == MediaSourceType.RADIODOTCOM_PODCAST) {
                    fileCheckError = rdcSingleton.startEpisodePlayback(rdcSingleton.getEpisodeByID(Integer.parseInt(presetRecord.getPresetPath())), zone);
                }
            } catch (RadioDotComException e) {
                e.printStackTrace();
            }
        }
        return fileCheckError;
    }

    @Override
    public boolean matchesPreset(PresetRecord recordOne, PresetRecord recordTwo) {
        // Device ids are compared as sets, so order and duplicates are ignored. For example, [a,
        // b, a] matches [b, a].
        return recordOne.getPresetName().equals(recordTwo.getPresetName()) &&
                recordOne.getPresetArtUrl().equals(recordTwo.getPresetArtUrl()) &&
                recordOne.getPresetContainer().equals(recordTwo.getPresetContainer()) &&
                recordOne.getPresetPath().equals(recordTwo.getPresetPath()) &&
                (new HashSet<>(recordOne.getDeviceIds()).equals(new HashSet<>(recordTwo.getDeviceIds())));
    }


    @Override
    public String[] getRequiredPermissions() {
        return null;
    }


    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getVersion() {
        return -1;
    }
}
