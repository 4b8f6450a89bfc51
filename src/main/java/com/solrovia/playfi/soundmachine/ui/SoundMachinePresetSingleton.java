/*
 * Saves, checks and replays SoundMachine presets through the SDK SoundMachineManager.
 * getPresetDetails copies the SDK's station name, player mode and current item, serialized to
 * JSON, into a PresetDetails. playPreset goes the other way: it parses a preset's extra data
 * according to its container type and asks the SDK to play the result in a zone. checkSignIn
 * compares the SDK's user with the preset's user and can reload account details from stored
 * credentials. startSignIn instead asks the app, through a local broadcast, to open the service
 * login.
 */
package com.solrovia.playfi.soundmachine.ui;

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
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * A singleton used to play SoundMachine presets
 */
public class SoundMachinePresetSingleton implements PresetPlaybackCallback, PresetHandler {

    private static final String CLASS_NAME = "SoundMachinePresetSingleton";

    /**
     * Created eagerly when the class is initialized, so every getInstance call returns this same
     * object.
     */
    private static final SoundMachinePresetSingleton mInstance = new SoundMachinePresetSingleton();

    /**
     * Empty private constructor to prevent instantiation
     */
    private SoundMachinePresetSingleton() {

    }

    /**
     * Getter for instance of SoundMachinePresetSingleton
     * @return mInstance, single instance of SoundMachinePresetSingleton
     */
    public static SoundMachinePresetSingleton getInstance() {
        return mInstance;
    }

    @Override
    public boolean canPlay(Context context, DeviceGroup dg, PresetRecord preset) {
        // Initializing the SDK with the context is a side effect here; the result is always true,
        // whatever the group or preset.
        com.solrovia.playfi.sdk.soundmachine.SoundMachineManager.getInstance().initialize(context);
        return true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public PresetDetails getPresetDetails() {
        com.solrovia.playfi.sdk.soundmachine.SoundMachineManager soundMachineKit = com.solrovia.playfi.sdk.soundmachine.SoundMachineManager.getInstance();
        SoundMachineManager soundMachineManager = SoundMachineManager.getInstance();

        String artist = soundMachineKit.getStationName();
        ContentType2 playerMode = soundMachineKit.getPlayerMode();
        // The player mode's value fills the Song field, and the current item's JSON fills the uri
        // field.
        String song = playerMode == null ? null : playerMode.getValue();
        Object currentItem = soundMachineKit.getCurrentItem();
        String uri = currentItem == null ? null : soundMachineManager.toJson(currentItem);
        String userId = soundMachineKit.getUserName();

        // If any of the four values is missing, the method returns null. Otherwise, unused text
        // fields are empty, every flag is false and repeat is off.
        if (artist != null && song != null && uri != null && userId != null) {
            return new PresetDetails(MediaSourceType.SOUNDMACHINE_MEDIA.getLabel(),
                    artist, // Artist
                    "", // Album
                    song, // Song
                    "", // Show
                    uri, // uri
                    "", // AlbumUri
                    userId, // UserId
                    false, // isInternetRadio
                    false, // isActionsAllowed
                    false, // isPlayLiked
                    RepeatMode.REPEAT_OFF, // RepeatMode
                    false); // Shuffle
        }

        return null;
    }

    @Override
    public SignInStatus checkSignIn(DeviceGroup dg, String userName) {
        com.solrovia.playfi.sdk.soundmachine.SoundMachineManager soundMachineKit = com.solrovia.playfi.sdk.soundmachine.SoundMachineManager.getInstance();

        // The checks run in order. A blank SDK user fails. A user that differs, compared without
        // case, gives USER_DIFFERENT, while "User1" against "user1" continues. Existing account
        // details mean signed in. Otherwise stored credentials are tried.
        if (org.apache.commons.lang3.StringUtils.isBlank(soundMachineKit.getUserName())) {
            return SignInStatus.SIGN_IN_FAILED;

        } else if (!soundMachineKit.getUserName().equalsIgnoreCase(userName)) {
            return SignInStatus.USER_DIFFERENT;

        } else if (soundMachineKit.hasAccountDetails()) {
            return SignInStatus.SIGNED_IN;
        }

        try {
            // SIGNED_IN is returned as soon as getAccountDetails returns without throwing. Null
            // settings fall through to SIGN_IN_FAILED.
            HashMap<String, String> settings = soundMachineKit.getStoredCredentials();

            if (settings != null) {
                soundMachineKit.getAccountDetails(userName,
                        settings.get("com.solrovia.playfi.sdk.soundmachine.password"));
                return SignInStatus.SIGNED_IN;
            }

        } catch (SoundMachineException e) {
            return SignInStatus.SIGN_IN_FAILED;
        }

        return SignInStatus.SIGN_IN_FAILED;
    }

    @Override
    public void startSignIn(Context context, DeviceGroup deviceGroup, String userName, String macAddress,
                            String callingActivity, String battery) {
        // Only the user name and SOUNDMACHINE_MEDIA travel in the extras. The device group, MAC
        // address, calling activity and battery arguments are not used.
        Intent intent = new Intent();
        Bundle dataBundle = new Bundle();
        dataBundle.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", userName);
        dataBundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login",
                MediaSourceType.SOUNDMACHINE_MEDIA);
        intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(dataBundle);
        // LocalBroadcastManager delivers only to receivers registered in this process.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void stopZone(ZoneId zoneId) {
        // Passes the zone id to the SDK's setCallback; this method does nothing else.
        com.solrovia.playfi.sdk.soundmachine.SoundMachineManager.getInstance().setCallback(zoneId);
    }

    @SuppressLint("MissingPermission")
    @Override
    public FileCheckError playPreset(PresetRecord preset, ZoneId zoneId) {

        Logger.debug(CLASS_NAME, String.format(Locale.getDefault(), "startPlaybackOfService - preset %s", preset));

        // The container name is upper-cased to match an enum constant, so "playlist" becomes
        // PLAYLIST. A name with no matching constant makes valueOf throw IllegalArgumentException,
        // which is not caught here.
        ContentType2 type = ContentType2.valueOf(preset.getPresetContainer().toUpperCase());
        Object item = SoundMachineManager.getInstance().fromJson(preset.getExtraData(), type);

        // A null parse result, for example for a container type fromJson does not map, is reported
        // as INVALID_METADATA.
        if (item == null) {
            return FileCheckError.INVALID_METADATA;
        }

        try {
            // The SDK's own FileCheckError is returned as is, and only a SoundMachineException is
            // turned into INVALID_URL.
            return com.solrovia.playfi.sdk.soundmachine.SoundMachineManager.getInstance().startPlayback(item, type, zoneId);

        } catch (SoundMachineException e) {
            return FileCheckError.INVALID_URL;
        }
    }

    @Override
    public boolean matchesPreset(PresetRecord preset1, PresetRecord preset2) {

        // Name and container must match exactly. Device ids are compared as sets, so order and
        // duplicates are ignored: [a, b, b] matches [b, a].
        return preset1.getPresetName().equals(preset2.getPresetName())
                && preset1.getPresetContainer().equals(preset2.getPresetContainer())
                && new HashSet<String>(preset1.getDeviceIds()).equals(new HashSet<String>(preset2.getDeviceIds()));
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
