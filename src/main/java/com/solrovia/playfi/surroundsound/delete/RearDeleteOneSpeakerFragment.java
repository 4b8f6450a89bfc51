/*
 * Supplies the single-rear variant of the delete screen: one speaker type, its image, the
 * one-speaker animation base and matching strings. The setup and the update flag travel in the
 * fragment arguments. newInstance must be used, because readArguments, called from the base
 * onCreate, expects the RearSetup and UpdateEntry keys.
 */
package com.solrovia.playfi.surroundsound.delete;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.surroundsound.SpeakerType;

import java.util.ArrayList;
import java.util.List;

/**
 * UI class for deleting a Rear Channel Surround Sound configuration with a single rear speaker.
 */
public class RearDeleteOneSpeakerFragment extends RearDeleteFragment {

    /**
     * Static and shared by every instance; the base class reads it once per fragment through
     * getSpeakers.
     */
    private static final List<SpeakerType> speakerList = new ArrayList<SpeakerType>();

    static {
        speakerList.add(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE);
    }

    private boolean updateEntry;
    private SpeakerSetupConfig rearSetup;

    /**
     * The keys written here must match those read in readArguments; the setup travels as a
     * Serializable.
     */
    public static RearDeleteOneSpeakerFragment newInstance(SpeakerSetupConfig setup, boolean updateEntry) {
        RearDeleteOneSpeakerFragment rearProgressFragment = new RearDeleteOneSpeakerFragment();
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
        // Any type other than the stereo surround device yields -1, which makes the base
        // updateForState throw.
        int result = -1;
        switch (type) {
            case SPEAKER_TYPE_SURROUND_STEREO_DEVICE:
                result = R.drawable.surround_sound_one_speaker_main_rear;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected int getAnimationRes() {
        return R.drawable.surround_sound_one_speaker_animation_base;
    }

    @Override
    protected int getDoneMessageRes() {
        return R.string.The_Rear_Speaker_Is_Now_An_Independent_Speaker;
    }

    @Override
    protected int getProgressMessageRes() {
        return R.string.Please_Wait_While_We_Change_Rear_Speaker;
    }

    @Override
    protected int getFailedMessageRes() {
        return R.string.The_Rear_Speaker_Did_Not_Reconnect_To_WiFi_Network;
    }

    @Override
    public String getLogTag() {
        return "RearChannelOneRearDeleteProgressFragment";
    }
}
