package com.solrovia.playfi.tunein.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.preset.util.PresetDetails;
import com.solrovia.playfi.preset.util.PresetHandler;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sdk.tunein.TuneInException;

import java.util.HashSet;

/**
 * Implementation of the {@link PresetPlaybackCallback} and {@link PresetHandler} interfaces which manages
 * the process of saving and playing TuneIn presets.
 */
public class TuneInPlayback implements PresetPlaybackCallback, PresetHandler {

    // Use a single instance to prevent redundant instantiation
    private static final TuneInPlayback instance = new TuneInPlayback();

    /**
     * Returns the single instance created eagerly when the class loads.
     */
    public static TuneInPlayback getInstance() {
        return instance;
    }

    private TuneInPlayback() {}

    /**
     * @return an array of all required permissions
     */
    @Override
    public String[] getRequiredPermissions() {
        return new String[]{"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"};
    }

    /**
     * Collects the details of the TuneIn content that is currently playing.
     *
     * @return a {@link PresetDetails} object containing relevant preset details, or NULL if nothing suitable is playing
     */
    @Override
    public PresetDetails getPresetDetails() {

        // Reads the playback state directly from the SDK manager, not from any UI state.
        final com.solrovia.playfi.sdk.tunein.TuneInManager sdkManager = com.solrovia.playfi.sdk.tunein.TuneInManager.getInstance();
        final TuneInManager manager = TuneInManager.getInstance();
        final MediaSourceType mediaSourceType = sdkManager.getSourceType();

        if (mediaSourceType != null) {

            final Child currentChild = sdkManager.getCurrentChild();

            if (currentChild != null) {

                final String name = currentChild.getTitle();
                final String albumArtUrl = currentChild.getImage();
                final String sessionId = sdkManager.getLocation();
                final String json = manager.toJson(currentChild);

                // Title, session id and serialized child are all required. Only a missing album
                // art URL is tolerated, and it is replaced by "".
                if (name != null && sessionId != null && json != null) {

                    // The source type label is used as the first argument, so a station and a
                    // podcast produce different details.
                    return new PresetDetails(mediaSourceType.getLabel(), name, albumArtUrl != null ? albumArtUrl : "",
                            sessionId, "", json, "", "", false, false, false, RepeatMode.REPEAT_OFF, false);
                }
            }
        }

        return null;
    }

    /**
     * @return the string resource describing the location and phone state permission requirement
     */
    @Override
    public int getVersion() {
        return R.string.Runtime_Permission_Location_And_Read_Phone_State_Requirement;
    }

    /**
     * Starts TuneIn playback on the given zone and, when location services are enabled, updates the station
     * from the preset. Shows a message when location services are disabled.
     *
     * @param deviceGroup               the {@link DeviceGroup} object representing the zone to play a preset on
     * @param presetRecord              the {@link PresetRecord} object with details of the preset
     * @return whether the preset can be played
     */
    @Override
    @SuppressLint("MissingPermission")
    public boolean canPlay(Context context, final DeviceGroup deviceGroup, final PresetRecord presetRecord) {

        // When playback does not start, false is returned without a toast.
        if (com.solrovia.playfi.sdk.tunein.TuneInManager.getInstance().initialize(context, deviceGroup)) {

            // Playback has already started when location is found disabled, yet false is still
            // returned.
            if (AppSession.getInstance().isLocationEnabled()) {

                final String presetContainer = presetRecord.getPresetContainer();
                // The preset container string is passed in the position where
                // TuneInLocationListener passes "lat,long".
                com.solrovia.playfi.sdk.tunein.TuneInManager.getInstance().saveLocation(presetContainer, String.valueOf(7001227), TuneInManager.getDeviceId());
                return true;
            }

            // This toast appears only after playback started successfully.
            Toast.makeText(context, context.getResources().getString(R.string.IHeartRadio_Dialog_Location_Service_Message), Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * TuneIn presets never require a sign in.
     *
     * @param deviceGroup               the {@link DeviceGroup} object representing the zone
     * @param presetName                the preset name
     * @return {@link SignInStatus#NO_SIGN_IN_REQUIRED}
     */
    @Override
    public SignInStatus checkSignIn(final DeviceGroup deviceGroup, final String presetName) {
        return SignInStatus.NO_SIGN_IN_REQUIRED;
    }

    /**
     * TuneIn does not support sign in, so this does nothing.
     */
    @Override
    public void startSignIn(Context context, final DeviceGroup deviceGroup, final String usr, final String pw, final String zoneString, final String presetRecordString) { }

    /**
     * Stops the given zone.
     *
     * @param device                    the {@link ZoneId} representing the zone to stop
     */
    @Override
    public void stopZone(final ZoneId device) {
        com.solrovia.playfi.sdk.tunein.TuneInManager.getInstance().registerHandler(device);
    }

    /**
     * Plays the TuneIn item stored in the preset on the given zone.
     *
     * @param presetRecord              the {@link PresetRecord} which contains the details of the preset to play
     * @param device                    the {@link ZoneId} representing the zone the playback will happen on
     * @return an enum describing the result of playing the preset
     */
    @SuppressLint("MissingPermission")
    @Override
    public FileCheckError playPreset(final PresetRecord presetRecord, final ZoneId device) {

        final String json = presetRecord.getExtraData();
        // Presets store the child serialized with toJson as their extra data, and it is parsed
        // back here.
        final Child child = TuneInManager.getInstance().parseChild(json);

        try {
            // A TuneInException is reported as INVALID_METADATA. Any other result comes straight
            // from the SDK.
            return com.solrovia.playfi.sdk.tunein.TuneInManager.getInstance().playChild(child, device);
        } catch (TuneInException e) {
            e.printStackTrace();
            return FileCheckError.INVALID_METADATA;
        }
    }

    /**
     * Compares two Presets.
     *
     * @param presetRecord      the {@link PresetRecord} to compare
     * @param otherRecord       the other {@link PresetRecord} to compare
     * @return whether the given presets are equal
     */
    @Override
    public boolean matchesPreset(PresetRecord presetRecord, PresetRecord otherRecord) {

        // Name, art URL and container must all match before the device lists are compared.
        if (presetRecord.getPresetName().equals(otherRecord.getPresetName()) &&
                presetRecord.getPresetArtUrl().equals(otherRecord.getPresetArtUrl()) &&
                presetRecord.getPresetContainer().equals(otherRecord.getPresetContainer())) {
            //Check if devices matches
            HashSet<String> set1 = new HashSet<>(presetRecord.getDeviceIds());
            HashSet<String> set2 = new HashSet<>(otherRecord.getDeviceIds());
            // The devices are compared as sets, so order and duplicates are ignored. For example,
            // [a, b, a] equals [b, a].
            return set1.equals(set2);
        }

        return false;
    }

    /**
     * True if this preset type is supported and selectable
     * @return True if this preset type is supported and selectable
     */
    @Override
    public boolean isSelectable() {
        return true;
    }
}
