/*
 * Specialises the rear channel editor for relative volume levels: title, header, labels, a range
 * of -10 to 10, level formatting and the controller calls used to send values. Level values
 * reported through setLevel go to applySetupInfo, and only the two level update states are
 * relevant, the failed one being the error. The front speaker is both disabled and left without a
 * label.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.ChannelConfig;
import com.solrovia.playfi.sdk.controller.DeviceListener;
import com.solrovia.playfi.sdk.controller.OperationState;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundSettings;

import java.util.HashMap;
import java.util.Map;

public abstract class RearLevelSettingsFragment extends RearChannelEditFragment implements DeviceListener {

    private final Map<SpeakerType, String> speakerLabels = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No front speaker entry is added, so getSpeakerLabel returns null for it;
        // isSpeakerEnabled also disables the front speaker for levels.
        speakerLabels.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, getString(R.string.Left_Surround));
        speakerLabels.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, getString(R.string.Right_Surround));
        speakerLabels.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, getString(R.string.Rear_Speaker));
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Relative_Volume_Levels);
    }

    @Override
    protected int getHeaderTextResId() {
        return R.string.Change_This_Setting_Only_If_Surrounds_Are_Too_Loud;
    }

    @Override
    protected String getSpeakerLabel(SpeakerType type) {
        return speakerLabels.get(type);
    }

    @Override
    public void setLevel(SpeakerSetupConfig speaker, String level) {
        // DeviceListener callback; hands the reported level to the shared apply path.
        applySetupInfo(speaker, level);
    }

    @Override
    protected void sendSetupValue(SpeakerSetupConfig speaker, String button, String value) {
        controller.sendNetworkRequest(speaker, button, value, 3);
    }

    @Override
    protected void stopListeningFor(String deviceID) {
        controller.hasSetting(deviceID);
    }

    @Override
    protected String formatValue(int value) {
        return SurroundSettings.formatLevel(value);
    }

    @Override
    protected String getChannelLabel(ChannelConfig channelConfig) {
        // Unlike the distance screen, which labels channels by group id, channels here are
        // labelled by name.
        return channelConfig.getName();
    }

    @Override
    protected void sendSpeakerValues(String uuid, Map<String, String> values) {
        controller.requestAccountData(uuid, this, values);
    }

    @Override
    protected int getMinValue() {
        // Levels run from -10 to 10, centred on 0.
        return -10;
    }

    @Override
    protected int getMaxValue() {
        return 10;
    }

    @Override
    protected boolean isValidValue(int newValue, SpeakerType type) {
        // Passes the speaker type along with the value to the level check.
        return SurroundSettings.isValidSpeakerLevel(newValue, type);
    }

    @Override
    protected boolean isSpeakerEnabled(SpeakerType speakerType) {
        // Every type but the front speaker can be edited.
        return speakerType != SpeakerType.SPEAKER_TYPE_FRONT_DEVICE;
    }

    @Override
    protected boolean isRelevantState(OperationState state) {
        switch (state) {
            case STATE_REAR_CHANNEL_LEVEL_UPDATE_SUCCEED:
            case STATE_REAR_CHANNEL_LEVEL_UPDATE_FAILED:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected boolean isErrorState(OperationState state) {
        // Only the failed level update counts as an error; success is relevant but not an error.
        return state == OperationState.STATE_REAR_CHANNEL_LEVEL_UPDATE_FAILED;
    }
}
