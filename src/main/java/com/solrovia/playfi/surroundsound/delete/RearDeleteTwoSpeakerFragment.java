/*
 * Supplies the two-rear variant of the delete screen: left and right speaker types, an image for
 * each, the two-speaker animation base and matching strings. The setup and update flag travel in
 * the fragment arguments. newInstance must be used, because readArguments, called from the base
 * onCreate, reads the RearSetup and UpdateEntry keys.
 */
package com.solrovia.playfi.surroundsound.delete;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.surroundsound.SpeakerType;

import java.util.ArrayList;
import java.util.List;

/**
 * UI class for deleting a Rear Channel Surround Sound configuration of 2 Devices.
 */
public class RearDeleteTwoSpeakerFragment extends RearDeleteFragment {

    /**
     * Static and shared by every instance. Its two entries give the base class a layer array of 3:
     * the base animation plus one pulse per side.
     */
    private static final List<SpeakerType> speakerList = new ArrayList<SpeakerType>();

    static {
        speakerList.add(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE);
        speakerList.add(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE);
    }

    private boolean updateEntry;
    private SpeakerSetupConfig rearSetup;

    /**
     * The keys written here must match those read in readArguments; the setup travels as a
     * Serializable.
     */
    public static RearDeleteTwoSpeakerFragment newInstance(SpeakerSetupConfig setup, boolean updateEntry) {
        RearDeleteTwoSpeakerFragment rearProgressFragment = new RearDeleteTwoSpeakerFragment();
        Bundle args = new Bundle();
        args.putSerializable("RearSetup", setup);
        args.putBoolean("UpdateEntry", updateEntry);
        rearProgressFragment.setArguments(args);
        return rearProgressFragment;
    }

    @Override
    protected void readArguments(Bundle arguments) {
        // Reads the fragment's own arguments bundle, not the bundle passed in, so the values come
        // from newInstance.
        Bundle args = getArguments();
        rearSetup = (SpeakerSetupConfig) args.getSerializable("RearSetup");
        updateEntry = args.getBoolean("UpdateEntry");
    }

    @Override
    protected SpeakerSetupConfig getRearSetup() {
        return rearSetup;
    }

    @Override
    protected List<SpeakerType> getSpeakers() {
        return speakerList;
    }

    @Override
    protected boolean shouldUpdateEntry() {
        return updateEntry;
    }

    @Override
    protected int getSpeakerImageRes(SpeakerType type) {
        // Only the left and right surround types map to images. Any other type yields -1, which
        // makes the base updateForState throw.
        int result = -1;
        switch (type) {
            case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
                result = R.drawable.surround_sound_two_speaker_main_left;
                break;
            case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE:
                result = R.drawable.surround_sound_two_speaker_main_right;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected int getAnimationRes() {
        return R.drawable.surround_sound_two_speaker_animation_base;
    }

    @Override
    protected int getDoneMessageRes() {
        return R.string.The_Rear_Surrounds_Are_Now_Independent_Speakers;
    }

    @Override
    protected int getProgressMessageRes() {
        return R.string.Please_Wait_While_We_Change_Rear_Surrounds;
    }

    @Override
    protected int getFailedMessageRes() {
        return R.string.The_Rear_Surrounds_Did_Not_Reconnect_To_WiFi_Network;
    }

    @Override
    public String getLogTag() {
        return "RearChannelTwoRearDeleteProgressFragment";
    }
}
