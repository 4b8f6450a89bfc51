/*
 * Adapts the shared PlaybackManager singleton and stored preset records to the
 * HardwarePresetController contract for the PANDORA_MEDIA source. applyPreset and checkSignIn read
 * and drive the single session held by PlaybackManager, so their results depend on whatever state
 * other code has left there. signIn does no sign-in work itself; it only sends a local broadcast
 * with the user id and source type. buildPresetData turns a preset record and its JSON station
 * payload into a HardwarePresetData, splitting the primary device out of the device and volume
 * lists.
 */
package com.solrovia.playfi.pandora;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.preset.info.PresetUtils;
import com.solrovia.playfi.hardwarepreset.controller.HardwarePresetController;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.pandora.ui.PandoraManager;
import com.solrovia.playfi.pandora2.ErrorCodeException;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.pandora2.Station2;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.MediaSourceType;

import java.util.List;

/**
 * Class that implements the HardwarePresetController interface for handling hardware presets for Pandora.
 */
public class PandoraMusicService implements HardwarePresetController {
    //**********************************************************************************************************
    // Interface Implementations
    //**********************************************************************************************************
    @Override
    public String[] getPresetKeys() {
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    @Override
    public boolean applyPreset(final Context context, final DeviceGroup zone, final PresetRecord presetRecord) {
        // Nothing to do if already buffering
        PlaybackManager playbackManager = PlaybackManager.getInstance();
        // While the playback manager reports buffering, success is returned at once and session
        // setup is skipped, so a repeated apply does not start a second initialization.
        if (playbackManager.isBuffering()) {
            return true;
        }

        // The caller receives the result of initializeWithSession; only the zone is used on this
        // path, and the preset record is not read.
        boolean isSuccess = playbackManager.initializeWithSession(context, zone);

        playbackManager.isPlaying();

        return isSuccess;
    }

    @Override
    public SignInStatus checkSignIn(final DeviceGroup zone, final String username) {
        PlaybackManager userSession = PlaybackManager.getInstance();

        // A null, empty or whitespace-only session id, as judged by commons-lang
        // StringUtils.isBlank, counts as not signed in; because this check runs first, the equals
        // call below never sees a null id.
        if(org.apache.commons.lang3.StringUtils.isBlank(userSession.getSessionId())){
            return SignInStatus.SIGN_IN_FAILED;
        }else if(!userSession.getSessionId().equals(username)){
            // The stored session id is compared with the username argument using case-sensitive
            // equals, and any mismatch reports a different user.
            return SignInStatus.USER_DIFFERENT;
        }else {
            //Verify if userSession is still usable

            if (userSession.isConnected()) {
                return SignInStatus.SIGNED_IN;

            } else {
                try {
                    // For a session that is ready but not connected, skipNext is called; an
                    // ErrorCodeException from it is caught below and reported as failure, and a
                    // normal return confirms sign-in.
                    if (userSession.isReady()) {
                        userSession.skipNext();
                        return SignInStatus.SIGNED_IN;
                    } else {
                        return SignInStatus.SIGN_IN_FAILED;
                    }
                } catch (ErrorCodeException e) {
                    return SignInStatus.SIGN_IN_FAILED;
                }
            }
        }
    }

    @Override
    public void signIn(final Context context, final DeviceGroup zone, final String userId, String uniqueKey, String username, String password) {
        //ask the app to launch the Pandora login screen
        Intent it = new Intent();
        Bundle bundle = new Bundle();
        // The userId argument, not username, goes into this extra; uniqueKey, username and
        // password are not read by this method.
        bundle.putString("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username", userId);
        bundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login",
                MediaSourceType.PANDORA_MEDIA);

        it.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        it.putExtras(bundle);

        // Sent through LocalBroadcastManager, so only receivers registered in this app process for
        // the matching action get the request, and the method returns without waiting for it.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(it);
    }

    @Override
    public boolean isSupported(MediaSourceType sourceType) {
        // Switch over MediaSourceType for services that Pandora supports
        switch (sourceType) {
            case PANDORA_MEDIA:
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public HardwarePresetData buildPresetData(PresetRecord presetRecord, MediaSourceType mediaSourceType, String primaryDeviceId, int presetIndex) {
        // Switch over MediaSourceType for services that Pandora supports
        switch (mediaSourceType) {
            case PANDORA_MEDIA:
                // Find the index of the primary device so the matching volume can be referenced by that index
                int index = 0;
                boolean isPrimaryZonePresent = false;
                // Walks the device ids in order, counting index up until the primary id matches;
                // for ids [A, B, C] with primary B the loop stops at index 1. primaryDeviceId must
                // not be null, since equals is called on it.
                for(String id : presetRecord.getDeviceIds()) {
                    if(primaryDeviceId.equals(id)) {
                        isPrimaryZonePresent = true;
                        break;
                    }
                    index++;
                }

                // With no match the loop leaves index equal to the list size, so it is reset to
                // -1.
                if(!isPrimaryZonePresent){
                    index = -1;
                }

                // If we found a match then get the matching volume for this device ID
                int volume = 25;
                // Without a match the volume stays at the default of 25; with a match it is read
                // from the volume list at the same position, so that list must reach that index.
                if(isPrimaryZonePresent) {
                    volume = presetRecord.getDeviceVolumes().get(index);
                }

                // Remove the device and volume for the primary device from the master lists
                List<String> updatedDeviceList = PresetUtils.excludeIndex(presetRecord.getDeviceIds(), index);
                // Both lists receive the same index, -1 when the primary device is absent, so
                // device and volume entries are trimmed in step; the muted flags come from the
                // volume list too.
                List<Integer> updatedVolumeList = PresetUtils.excludeIndex2(presetRecord.getDeviceVolumes(), index);
                List<Boolean> updatedMutedList = PresetUtils.toPositiveFlags(presetRecord.getDeviceVolumes(), index);

                // Get cached info for this music service
                String deviceServiceIconUrl = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.PANDORA);

                // the extra data is the serialized json data for the station. De-serialize into Station2
                PandoraManager pandoraManager = PandoraManager.getInstance();
                // If the stored JSON yields no station, the switch breaks and the method returns
                // null.
                Station2 storedStation = pandoraManager.fromJson(presetRecord.getExtraData());
                if (storedStation != null) {
                    String serviceStringName = mediaSourceType.getLabel();
                    String stationToken = storedStation.getToken();
                    String name = storedStation.getName();
                    String description = storedStation.getDescription();
                    int playbackPosition = 0;
                    int playbackDuration = 0;
                    int minPosition = 0;
                    int maxPosition = 0;
                    String playbackStreamId = "";
                    String albumId = "";

                    // A null hosted icon URL becomes an empty string, and critical listening is
                    // encoded as 1 or 0.
                    return new HardwarePresetData(primaryDeviceId, volume, presetIndex, stationToken, playbackStreamId, albumId, "",
                            description, serviceStringName, name, deviceServiceIconUrl == null ? "" : deviceServiceIconUrl, "", "", playbackPosition,
                            playbackDuration, minPosition, maxPosition, presetRecord.getUsername(),  presetRecord.isCriticalListeningEnabled() ? 1 : 0,
                            updatedDeviceList, updatedVolumeList,updatedMutedList);
                }
                break;
            default:
                break;
        }

        return null;
    }
}
