package com.solrovia.playfi.hardwarepreset.controller;

import android.content.Context;

import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.MediaSourceType;

/*
 * Interface for building and applying presets based on different controller type. 
 */
public interface HardwarePresetController {

    /**
     * Outcome of checkSignIn. USER_DIFFERENT differs from SIGN_IN_FAILED: a session already
     * exists, but for an account other than the one given, so callers can handle the two cases
     * apart.
     */
    enum SignInStatus {
        NO_SIGN_IN_REQUIRED, // Preset does not require sign-in
        SIGNED_IN, // User is signed-in
        SIGN_IN_FAILED, // Sign-in failed
        USER_DIFFERENT // User already signed-in with different user
    }

    /**
     * Checks the sign in necessity.
     *
     * @param deviceGroup The Device group to check.
     * @param userName    The user name that is logged in.
     * @return The status of the check.
     */
    SignInStatus checkSignIn(DeviceGroup deviceGroup, String userName);

    /**
     * Builds the hardware preset data derived from controller data.
     *
     * @param presetRecord        Preset object to be captured
     * @param mediaSourceType     Media source
     * @param audioTrackDetailUri The URI of the current track
     * @param presetId            the Hardware Preset Data ID to assign to the returned object.
     * @return Hardware Preset Data to be stored
     */
    HardwarePresetData buildPresetData(PresetRecord presetRecord, MediaSourceType mediaSourceType,
                                      String audioTrackDetailUri, int  presetId);


    /**
     * Performs the sign in to complete the entire hardware preset process.
     *
     * @param context          The application context.
     * @param deviceGroup      The links to be used to sign in
     * @param userName         The userName use to sign in.
     * @param password         The password use to sign in.
     * @param parentServiceKey The key of the parent service.
     * @param mediaSourceName  The name of the media source.
     */
    void signIn(Context context, DeviceGroup deviceGroup, String userName, String password, String parentServiceKey, String mediaSourceName);

    /**
     * Applies the content captured during preset creation to the speaker.
     *
     * @param context              The application context.
     * @param deviceGroup          The PlayFi links to be used to apply the preset
     * @param hardwarePresetRecord HardwarePresetRecord object containing the content to be applied
     * @return true if the preset was applied successfully, false otherwise
     */
    boolean applyPreset(Context context, DeviceGroup deviceGroup, PresetRecord hardwarePresetRecord);

    /**
     * Checks whether the given media source is supported.
     *
     * @param mediaSourceType The media source to check.
     * @return True, if the service is supported, otherwise False.
     */
    boolean isSupported(MediaSourceType mediaSourceType);

    /**
     * Retrieve a list of setting keys that are needed
     * to retrieve hardware presets.
     */
    String[] getPresetKeys();

}
