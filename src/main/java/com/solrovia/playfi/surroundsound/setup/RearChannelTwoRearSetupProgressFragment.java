/*
 * Sets up the shared rear-channel progress screen for one front Master and two rear surrounds.
 * newInstance packs the three device groups and three distance strings into the argument bundle,
 * and restoreArguments reads them back into fields. Later callbacks depend on those fields:
 * getRequiredDeviceNames builds the names to wait for, and onControllerReady sends all three
 * groups in a single six-channel request. The other overrides supply the speaker list, drawables
 * and strings for this two-rear layout.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ChannelConfig;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.surroundsound.SpeakerType;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup progress for 2 speakers in Surround Setup: Rear Left & Rear Right
 */
public class RearChannelTwoRearSetupProgressFragment extends RearChannelSetupFragment2 {

    /**
     * Shared by all instances and filled once in the static block below; getSpeakerList hands this
     * left-then-right order to the base class.
     */
    private static final List<SpeakerType> speakerTypes = new ArrayList<>();

    static {
        speakerTypes.add(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE);
        speakerTypes.add(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE);
    }

    private static final String LOG_TAG = "RearChannelTwoRearSetupProgressFragment";

    /**
     * Bundle keys. restoreArguments must read with the same keys newInstance writes, or the fields
     * come back null.
     */
    private static final String FRONT_DEVICE_ARG = "FrontDevice";
    private static final String LEFT_DEVICE_ARG = "LeftDevice";
    private static final String RIGHT_DEVICE_ARG = "RightDevice";

    private static final String FRONT_DISTANCE_ARG = "FrontDistance";
    private static final String LEFT_DISTANCE_ARG = "LeftDistance";
    private static final String RIGHT_DISTANCE_ARG = "RightDistance";

    private DeviceGroup frontDevice;
    private DeviceGroup leftDevice;
    private DeviceGroup rightDevice;

    private String frontDistance;
    private String leftDistance;
    private String rightDistance;

    /**
     * Returns a new instance of RearChannelTwoRearSetupProgressFragment
     *
     * @param frontDevice  The Master device for the setup procedure
     * @param leftDevice   Left Rear Surround
     * @param rightDevice  Right Rear Surround
     * @param frontDistance  Master Distance to Listener
     * @param leftDistance   Left Rear Surround to Listener
     * @param rightDistance  Right Rear Surround to Listener
     * @return             A new instance of fragment RearChannelTwoRearSetupProgressFragment.
     */
    public static RearChannelTwoRearSetupProgressFragment newInstance(DeviceGroup frontDevice,
                                                                      DeviceGroup leftDevice, DeviceGroup rightDevice,
                                                                      String frontDistance, String leftDistance,
                                                                      String rightDistance) {
        RearChannelTwoRearSetupProgressFragment fragment = new RearChannelTwoRearSetupProgressFragment();
        Bundle args = new Bundle();
        // Device groups are stored as Serializable values and cast back to DeviceGroup in
        // restoreArguments.
        args.putSerializable(FRONT_DEVICE_ARG, frontDevice);
        args.putSerializable(LEFT_DEVICE_ARG, leftDevice);
        args.putSerializable(RIGHT_DEVICE_ARG, rightDevice);
        args.putString(FRONT_DISTANCE_ARG, frontDistance);
        args.putString(LEFT_DISTANCE_ARG, leftDistance);
        args.putString(RIGHT_DISTANCE_ARG, rightDistance);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected DeviceGroup getSelectedDevice() {
        return frontDevice;
    }

    @Override
    public void restoreArguments(Bundle args) {
        // Reads from getArguments rather than the args parameter, so the values come from the
        // bundle set in newInstance. A fragment created without arguments throws a
        // NullPointerException here.
        Bundle arguments = getArguments();
        frontDevice = (DeviceGroup) arguments.getSerializable(FRONT_DEVICE_ARG);
        leftDevice = (DeviceGroup) arguments.getSerializable(LEFT_DEVICE_ARG);
        rightDevice = (DeviceGroup) arguments.getSerializable(RIGHT_DEVICE_ARG);
        frontDistance = arguments.getString(FRONT_DISTANCE_ARG);
        leftDistance = arguments.getString(LEFT_DISTANCE_ARG);
        rightDistance = arguments.getString(RIGHT_DISTANCE_ARG);
    }

    @Override
    protected List<String> getRequiredDeviceNames() {
        List<String> requiredNames = new ArrayList<>();
        // Each required name is the group id with the channel value appended. For example, a left
        // group id "G1" becomes "G1" followed by the LEFT_CHANNEL value. leftDevice and
        // rightDevice must be restored before this is called.
        requiredNames.add(leftDevice.getGroupId() + ChannelConfig.ChannelType.LEFT_CHANNEL.getValue());
        requiredNames.add(rightDevice.getGroupId() + ChannelConfig.ChannelType.RIGHT_CHANNEL.getValue());
        return requiredNames;
    }

    @Override
    protected List<SpeakerType> getSpeakerList() {
        return speakerTypes;
    }

    @Override
    protected int getSpeakerResId(SpeakerType speakerType) {
        switch (speakerType) {
            case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
                return R.drawable.surround_sound_two_speaker_main_left;
            case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE:
                return R.drawable.surround_sound_two_speaker_main_right;
            default:
                // Returns -1 for any type other than the two rears; the list from getSpeakerList
                // holds only those two.
                return -1;
        }
    }

    @Override
    protected void onControllerReady(PlayFiController deviceController) {
        Logger.debug(LOG_TAG, "Send RCN Connect Front [" + frontDevice + "], Left [" + leftDevice + "] Right [" + rightDevice + "]");
        // A single call passes all three groups with their distances, in the order front, left,
        // right. The distances stay as the strings given to newInstance.
        deviceController.setSixChannelGroup(frontDevice.getGroupId(), frontDistance, leftDevice.getGroupId(),
                leftDistance, rightDevice.getGroupId(), rightDistance);
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    @Override
    protected int getRearIconResId() {
        return R.drawable.surround_sound_two_speaker_animation_base;
    }

    @Override
    protected String getRearChannelName() {
        // Returned as a name string rather than a resource id, unlike the other getters.
        return "surround_sound_two_speaker_animation_000";
    }

    @Override
    protected int getCompleteImageResId() {
        return R.drawable.surround_sound_two_speaker_whole_room;
    }

    @Override
    protected int getFailTextResId() {
        return R.string.The_Rear_Surrounds_Are_Now_Ready_To_Try_Again;
    }

    @Override
    protected int getTroubleshootTextResId() {
        return R.string.The_Rear_Surrounds_Did_Not_Reconnect_To_WiFi_Network;
    }

}
