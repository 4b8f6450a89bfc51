/*
 * newInstance packs the launch intent and the device into the fragment arguments, and onCreate
 * reads them back under the same keys. The keys must be changed together, and onCreate must run
 * before any button is clicked. The button row is enabled, with the primary button labelled No and
 * the secondary labelled Yes: No broadcasts the switch action, and Yes rebroadcasts the stored
 * launch intent unchanged.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.ChannelConfig;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

/**
 * Sound-check step for the left speaker. The action button sends the left channel value to the
 * device, the primary button posts the left/right switch action, and the secondary button posts the
 * launch intent stored at creation.
 */
public class LeftSpeakerSoundCheckFragment extends SetupInfoFragment {

    private DeviceGroup device;

    private Intent launchIntent;

    public static LeftSpeakerSoundCheckFragment newInstance(Intent launchIntent, DeviceGroup device) {
        LeftSpeakerSoundCheckFragment fragment = new LeftSpeakerSoundCheckFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.solrovia.playfi.surround_sound.distance_launch_intent_arg", launchIntent);
        args.putSerializable("Device", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onActionButtonClick(View view) {
        // Each press starts a new SpeakerCommandTask for the stored device with the left channel
        // value.
        new SpeakerCommandTask(device, ChannelConfig.ChannelType.LEFT_CHANNEL.getValue()).execute(new Void[0]);
    }

    @Override
    protected void onPrimaryButtonClick(View view) {
        // The switch intent carries only its action and no extras.
        Intent switchIntent = new Intent();
        switchIntent.setAction("com.solrovia.playfi.surround_sound.switch_left_right_speaker_fragment");
        getBroadcastManager().sendBroadcast(switchIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The cast assumes that the Serializable stored under Device is a DeviceGroup, as
        // newInstance puts it there.
        device = (DeviceGroup)args.getSerializable("Device");
        launchIntent = args.getParcelable("com.solrovia.playfi.surround_sound.distance_launch_intent_arg");
    }

    @Override
    protected boolean hasButtonRow() {
        return true;
    }

    @Override
    protected void onSecondaryButtonClick(View view) {
        // The stored intent goes out as the broadcast itself, so the action and extras the caller
        // put in it decide what happens next.
        getBroadcastManager().sendBroadcast(launchIntent);
    }

    @Override
    protected int getActionBarTitleRes() {
        return R.string.Check_Left_Right_Connection;
    }

    @Override
    protected int getActionButtonTextRes() {
        return R.string.Left_Speaker;
    }

    @Override
    protected int getIconRes() {
        return R.drawable.surround_sound_receiver_two_speaker_sound_check_base_image;
    }

    @Override
    protected int getIconTintRes() {
        return R.drawable.surround_sound_receiver_two_speaker_sound_check_waves;
    }

    @Override
    protected int getTitleRes() {
        return R.string.Does_The_Left_Speaker_Make_Sound_Upon_Button_Press;
    }

    @Override
    protected int getPrimaryButtonTextRes() {
        return R.string.No;
    }

    @Override
    protected int getSecondaryButtonTextRes() {
        return R.string.Yes;
    }
}
