/*
 * Specialises the rear channel editor for speaker distance: it supplies the title, header,
 * per-speaker labels, range and value formatting, and routes sends to the controller calls shown
 * here. Distance values reported back through setDistance go to applySetupInfo, and only the two
 * distance update states are treated as relevant, one of them as an error. The class stays
 * abstract, so a subclass supplies the rest.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.ChannelConfig;
import com.solrovia.playfi.sdk.controller.DeviceHandler;
import com.solrovia.playfi.sdk.controller.OperationState;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundSettings;

import java.util.HashMap;
import java.util.Map;

public abstract class RearDistanceSettingsFragment extends RearChannelEditFragment implements DeviceHandler {

    /**
     * Maps each speaker type to its shown label; it is filled in onCreate, where getString can
     * reach the fragment's resources.
     */
    private final Map<SpeakerType, String> speakerLabels = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All four speaker types get a label here, including the front speaker.
        speakerLabels.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, getString(R.string.Front_Speaker));
        speakerLabels.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, getString(R.string.Left_Surround));
        speakerLabels.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, getString(R.string.Right_Surround));
        speakerLabels.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, getString(R.string.Rear_Speaker));
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Speaker_Distance);
    }

    @Override
    protected int getHeaderTextResId() {
        return R.string.Set_The_Distance_For_Each_Speaker;
    }

    @Override
    protected String getSpeakerLabel(SpeakerType type) {
        // Returns null for a type not put in onCreate.
        return speakerLabels.get(type);
    }

    @Override
    public void setDistance(SpeakerSetupConfig speaker, String distance) {
        // DeviceHandler callback; forwards the reported distance to the shared apply path.
        applySetupInfo(speaker, distance);
    }

    @Override
    protected void sendSetupValue(SpeakerSetupConfig speaker, String button, String value) {
        controller.cancelNetworkRequest(speaker, button, value, 3);
    }

    @Override
    protected void stopListeningFor(String deviceID) {
        controller.isInputSelected(deviceID);
    }

    @Override
    protected String formatValue(int value) {
        return SurroundSettings.formatFeetAndMeters(value, getResources());
    }

    @Override
    protected String getChannelLabel(ChannelConfig channelConfig) {
        return channelConfig.getGroupId();
    }

    @Override
    protected void sendSpeakerValues(String uuid, Map<String, String> values) {
        controller.requestServiceData(uuid, this, values);
    }

    @Override
    protected int getMinValue() {
        // Lower end of the distance range; getMaxValue gives the upper end of 20.
        return 2;
    }

    @Override
    protected int getMaxValue() {
        return 20;
    }

    @Override
    protected boolean isValidValue(int newValue, SpeakerType speakerType) {
        return SurroundSettings.isValidChannelCount(newValue);
    }

    @Override
    protected boolean isSpeakerEnabled(SpeakerType speakerType) {
        // Every speaker type, front included, can be edited for distance.
        return true;
    }

    @Override
    protected boolean isRelevantState(OperationState state) {
        // Only the success and failure of a distance update concern this screen; every other state
        // returns false.
        switch (state) {
            case STATE_REAR_CHANNEL_DISTANCE_UPDATE_SUCCEED:
            case STATE_REAR_CHANNEL_DISTANCE_UPDATE_FAILED:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected boolean isErrorState(OperationState state) {
        return state == OperationState.STATE_REAR_CHANNEL_DISTANCE_UPDATE_FAILED;
    }
}
