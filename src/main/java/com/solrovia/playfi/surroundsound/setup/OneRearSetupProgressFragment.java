/*
 * Drives the connect step for one front device and one rear device. restoreArguments rebuilds the
 * devices, distances, receiver flag and speaker count from the arguments that newInstance sets,
 * and onControllerReady sends the grouping command to the controller. A receiver wired to more
 * than one speaker is treated as two rear channels: the required device names list left and right
 * entries, and the rear distance string is split into left and right parts for setSixChannelGroup.
 * Every other case uses one rear channel and setFourChannelGroup. The image getters make the same
 * one-or-two-speaker choice as OneRearSetupFragment.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ChannelConfig;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Display progress while connecting the front and rear devices
 */
public class OneRearSetupProgressFragment extends RearChannelSetupFragment2 {

    private static final String LOG_TAG = "RearChannelOneRearSetupProgressFragment";

    /**
     * Holds only the rear type, which is the one case getSpeakerResId maps to a drawable; the list
     * is shared by all instances.
     */
    private static final List<SpeakerType> speakerTypes = new ArrayList<>();

    static {
        speakerTypes.add(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE);
    }

    private DeviceGroup frontDevice;
    private DeviceGroup rearDevice;
    private String frontDistance;
    private String rearDistance;
    private boolean rearReceiver;
    private int rearDeviceCount;

    public static OneRearSetupProgressFragment newInstance(DeviceGroup frontDevice, DeviceGroup rearDevice, String frontDistance, String rearDistance, boolean rearReceiver, int rearDeviceCount) {
        OneRearSetupProgressFragment fragment = new OneRearSetupProgressFragment();
        Bundle args = new Bundle();
        args.putSerializable("FrontDevice", frontDevice);
        args.putSerializable("RearDevice", rearDevice);
        args.putString("FrontDistance", frontDistance);
        args.putString("RearDistance", rearDistance);
        args.putBoolean("RearReceiverDevice", rearReceiver);
        args.putInt("RearDeviceCount", rearDeviceCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The front device is the one reported as selected; the rear device is used for the names, the
     * log line and the grouping call.
     */
    @Override
    protected DeviceGroup getSelectedDevice() {
        return frontDevice;
    }

    @Override
    public void restoreArguments(Bundle savedInstanceState) {
        // Reads from the fragment arguments, not from savedInstanceState, so the values are the
        // ones newInstance stored.
        Bundle args = getArguments();
        frontDevice = (DeviceGroup)args.getSerializable("FrontDevice");
        rearDevice = (DeviceGroup)args.getSerializable("RearDevice");
        frontDistance = args.getString("FrontDistance");
        rearDistance = args.getString("RearDistance");
        rearReceiver = args.getBoolean("RearReceiverDevice");
        rearDeviceCount = args.getInt("RearDeviceCount");
    }

    @Override
    protected List<String> getRequiredDeviceNames() {
        List<String> result = new ArrayList<>();
        if (hasMultipleRearDevices()) {
            // Each name is the rear group id with a channel value appended, one entry per expected
            // channel device. A receiver with two or more speakers yields left and right names,
            // and every other case yields one rear name.
            result.add(rearDevice.getGroupId() + ChannelConfig.ChannelType.LEFT_CHANNEL.getValue());
            result.add(rearDevice.getGroupId() + ChannelConfig.ChannelType.RIGHT_CHANNEL.getValue());
        } else {
            result.add(rearDevice.getGroupId() + ChannelConfig.ChannelType.REAR_CHANNEL.getValue());
        }

        return result;
    }

    private boolean hasMultipleRearDevices() {
        // Both conditions are needed: a rear device that is not a receiver counts as a single
        // channel even with a count above one. A receiver with a count above two passes here, but
        // the image getters throw for it.
        return rearReceiver && rearDeviceCount > 1;
    }

    @Override
    protected int getFailTextResId() {
        return R.string.The_Rear_Speaker_Is_Now_Ready_To_Try_Again;
    }

    @Override
    protected int getTroubleshootTextResId() {
        return R.string.The_Rear_Speaker_Did_Not_Reconnect_To_WiFi_Network;
    }

    @Override
    protected int getRearIconResId() {
        int result = R.drawable.surround_sound_one_speaker_animation_base;
        if (rearReceiver) {
            switch (rearDeviceCount) {
                case 1:
                    result = R.drawable.surround_sound_receiver_one_speaker_animation_base;
                    break;
                case 2:
                    result = R.drawable.surround_sound_receiver_two_speaker_animation_base;
                    break;
                default:
                    // Without a receiver the count is ignored and the one-speaker animation base
                    // is returned.
                    throw new UnsupportedOperationException("Unsupported Rear device count [" + rearDeviceCount + "]");
            }
        }

        return result;
    }


    @Override
    protected String getRearChannelName() {
        // The returned name string switches on the same flag and count as the animation base icon.
        String result = "surround_sound_one_speaker_animation_000";
        if (rearReceiver) {
            switch (rearDeviceCount) {
                case 1:
                    result = "surround_sound_receiver_one_speaker_animation_000";
                    break;
                case 2:
                    result = "surround_sound_receiver_two_speaker_animation_000";
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported Rear device count [" + rearDeviceCount + "]");
            }
        }

        return result;
    }

    @Override
    protected int getCompleteImageResId() {
        // Without a receiver the one-speaker whole-room image is returned; a receiver with a count
        // other than one or two throws.
        int result = R.drawable.surround_sound_one_speaker_whole_room;
        if (rearReceiver) {
            switch (rearDeviceCount) {
                case 1:
                    result = R.drawable.surround_sound_receiver_one_speaker_whole_room;
                    break;
                case 2:
                    result = R.drawable.surround_sound_receiver_two_speaker_whole_room;
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported Rear device count [" + rearDeviceCount + "]");
            }
        }

        return result;
    }

    @Override
    protected List<SpeakerType> getSpeakerList() {
        return speakerTypes;
    }

    @Override
    protected int getSpeakerResId(SpeakerType type) {
        // Any type other than surround stereo returns -1.
        int result = -1;
        switch(type) {
            case SPEAKER_TYPE_SURROUND_STEREO_DEVICE:
                result = R.drawable.surround_sound_one_speaker_main_rear;
                if (rearReceiver) {
                    switch (rearDeviceCount) {
                        case 1:
                            result = R.drawable.surround_sound_receiver_one_speaker_main_rear;
                            break;
                        case 2:
                            result = R.drawable.surround_sound_receiver_two_speaker_main_rear;
                            break;
                        default:
                            throw new UnsupportedOperationException("Unsupported Rear device count [" + rearDeviceCount + "]");
                    }
                }
                break;
        }

        return result;
    }

    @Override
    protected void onControllerReady(PlayFiController controller) {

        Logger.debug(LOG_TAG, "Send RCN Connect Front [" + frontDevice + "], Rear [" + rearDevice + "]");

        if (hasMultipleRearDevices()) {
            // Rear receiver wired to two speakers, with separate left and right distances
            List<String> distanceList = SurroundSettings.splitDollarSeparated(rearDistance);
            // The first two split entries become the left and right distances. The list needs at
            // least two entries, and a null entry raises IllegalStateException before anything is
            // sent.
            final String leftDistance = distanceList.get(0);
            final String rightDistance = distanceList.get(1);

            if (leftDistance == null || rightDistance == null) throw new IllegalStateException("Invalid distance param for rear receiver case");

            // The same rear group id fills both the left and the right slot, each with its own
            // distance.
            controller.setSixChannelGroup(
                    frontDevice.getGroupId(), frontDistance,
                    rearDevice.getGroupId(), leftDistance,
                    rearDevice.getGroupId(), rightDistance);
        } else {
            // Single rear device
            controller.setFourChannelGroup(frontDevice.getGroupId(), frontDistance,
                    rearDevice.getGroupId(), rearDistance );
        }
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }
}
