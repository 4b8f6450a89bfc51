/*
 * Plays and describes vTuner presets through one shared instance. Saving goes through
 * getPresetDetails, which reads the facade's current source type and its playing station or
 * podcast, then turns that item into JSON through VtunerManager. Playback goes through playPreset,
 * which parses that JSON back using the record's source label and hands the object to the facade
 * for the given zone. No sign-in is involved, and two presets count as the same when their shown
 * fields and device id sets match.
 */
package com.solrovia.playfi.vtuner.ui;

import android.annotation.SuppressLint;
import android.content.Context;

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
import com.solrovia.playfi.sdk.vtuner.VTunerFacade;
import com.solrovia.playfi.sdk.vtuner.VtunerCommonDataSet;
import com.solrovia.playfi.sdk.vtuner.VtunerException;
import com.solrovia.playfi.sdk.vtuner.Podcast2;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;

import org.apache.commons.lang3.StringUtils;

import java.util.HashSet;
import java.util.Locale;

public class VtunerPresetHandler implements PresetPlaybackCallback, PresetHandler {

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final VtunerPresetHandler INSTANCE = new VtunerPresetHandler();

    private VtunerPresetHandler() {}

    public static VtunerPresetHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public String[] getRequiredPermissions() {
        return null;
    }

    @Override
    public boolean canPlay(Context context, DeviceGroup group, PresetRecord presetRecord) {
        // Each call initializes the vTuner facade with the Favorites string resource and reports
        // whether that worked; the group and record are not consulted.
        return VTunerFacade.getInstance().initialize(context, R.string.Favorites);
    }

    /**
     * Has no body; checkSignIn below reports NO_SIGN_IN_REQUIRED for every group and source.
     */
    @Override
    public void startSignIn(Context context, DeviceGroup group, String productId, String roviId, String sourceName, String logo) {

    }

    @Override
    public SignInStatus checkSignIn(DeviceGroup group, String sourceName) {
        return SignInStatus.NO_SIGN_IN_REQUIRED;
    }

    @Override
    public void stopZone(ZoneId zoneId) {
        VTunerFacade.getInstance().attachListener(zoneId);
    }

    @Override
    @SuppressLint("MissingPermission")
    public FileCheckError playPreset(PresetRecord record, ZoneId zoneId) {
        Logger.debug("VtunerPresetSingleton", String.format(Locale.getDefault(),"startPlaybackOfService - preset %s", record));
        try {
            // Check on the record type (station or episode)
            Object metaDataObj = VtunerManager.getInstance().fromJson(record.getExtraData(), MediaSourceType.fromLabel(record.getAudioContentSourceDescription()));
            // The saved label both selects the parser and must match the parsed object's type; a
            // radio label with a non-station object, or any other label, falls through to
            // INVALID_METADATA.
            if (record.getAudioContentSourceDescription().equals(MediaSourceType.VTUNER_RADIO.getLabel())
                    && metaDataObj instanceof VtunerStation) {// Station
                // build station from saved information
                return VTunerFacade.getInstance().playStation((VtunerStation) metaDataObj, zoneId);
            } else if (record.getAudioContentSourceDescription().equals(MediaSourceType.VTUNER_PODCAST.getLabel())
                    && metaDataObj instanceof VtunerCommonDataSet) {
                // The parsed data set carries both the podcast and the episode, so one stored
                // record is enough to resume an episode.
                return VTunerFacade.getInstance().playPodcastEpisode(((VtunerCommonDataSet) metaDataObj).getPodcast(), ((VtunerCommonDataSet) metaDataObj).getEpisode(), zoneId);
            }
        } catch (VtunerException e) {
            // A VtunerException from parsing or playback is printed and then reported the same way
            // as an unrecognised record.
            e.printStackTrace();
        }
        //If we reach here, something went wrong. Either invalid record or an error from the SDK.
        return FileCheckError.INVALID_METADATA;
    }

    @Override
    public boolean matchesPreset(PresetRecord one, PresetRecord two) {
        // Device ids are compared as sets, so order and repeats are ignored: [a, b, a] matches [b,
        // a], while [a] does not match [a, b]. The other four fields must be equal strings.
        return (one.getPresetName().equals(two.getPresetName())
                && one.getPresetArtUrl().equals(two.getPresetArtUrl())
                && one.getPresetContainer().equals(two.getPresetContainer())
                && one.getPresetPath().equals(two.getPresetPath())
                && new HashSet<>(one.getDeviceIds()).equals(new HashSet<>(two.getDeviceIds())));
    }

    @Override
    public int getVersion() {
        return -1;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public PresetDetails getPresetDetails() {
        VTunerFacade controller = VTunerFacade.getInstance();
        VtunerManager manager = VtunerManager.getInstance();
        String artistName = "", albumName = "";
        // The source type decides which current item is read; a null type means nothing is
        // described and null is returned.
        MediaSourceType sourceType = controller.getSourceType();
        if (sourceType != null) {
            String audioContentSourceDescription = sourceType.getLabel();
            // Both stay null unless the matching current item exists, and the final check needs
            // both, so any source type other than radio or podcast also yields null.
            String audioContentName = null, metaDataString = null;
            switch (sourceType) {
                case VTUNER_RADIO:
                    VtunerStation station = controller.getCurrentStation();
                    if (station != null) {
                        audioContentName = station.getName();
                        // The description is preferred over the subtitle for the artist line. If
                        // both are blank, artistName stays "".
                        if (!StringUtils.isBlank(station.getDescription())) {
                            artistName = station.getDescription();
                        } else if (!StringUtils.isBlank(station.getSubtitle())) {
                            artistName = station.getSubtitle();
                        }
                        // The whole station is serialized so playPreset can rebuild it as a
                        // VtunerStation.
                        metaDataString = manager.toJson(station);
                    }
                    break;
                case VTUNER_PODCAST:
                    VtunerCommonDataSet podcastContent = controller.getPlaybackInfo();
                    if (podcastContent != null) {
                        Podcast2 podcast = podcastContent.getPodcast();
                        if (podcast != null) {
                            audioContentName = podcast.getName();
                            // Same fallback as for stations, but the logo is the second choice;
                            // for example a blank description with logo value X gives artistName
                            // X.
                            if (!StringUtils.isBlank(podcast.getDescription())) {
                                artistName = podcast.getDescription();
                            } else if (!StringUtils.isBlank(podcast.getLogo())) {
                                artistName = podcast.getLogo();
                            }
                        }
                        // Serialized even when the podcast is null, but then audioContentName
                        // stays null and no details are returned.
                        metaDataString = manager.toJson(podcastContent);
                    }
                    break;
            }
            if (audioContentName != null && metaDataString != null) {
                // Album name, the empty strings and the false flags are fixed values; only the
                // source label, name, artist line and JSON change with what is playing.
                return new PresetDetails(audioContentSourceDescription, audioContentName, artistName, albumName, "", metaDataString, "", "", false, false, false, RepeatMode.REPEAT_OFF, false);
            }
        }
        return null;
    }
}
