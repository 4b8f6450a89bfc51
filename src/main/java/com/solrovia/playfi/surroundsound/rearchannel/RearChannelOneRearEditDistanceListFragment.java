/*
 * Single-rear variant of the distance settings screen: it takes all behaviour from
 * RearDistanceSettingsFragment and supplies only the one-speaker header picture, the one-speaker
 * animation base drawable and its own log tag.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;

public class RearChannelOneRearEditDistanceListFragment extends RearDistanceSettingsFragment {

    public static RearChannelOneRearEditDistanceListFragment newInstance(SpeakerSetupConfig setupInfo) {
        RearChannelOneRearEditDistanceListFragment fragment = new RearChannelOneRearEditDistanceListFragment();
        Bundle bundle = new Bundle();
        // Same "SetupInfo" key that RearChannelEditIntroFragment uses for its setup argument.
        bundle.putSerializable("SetupInfo", setupInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getHeaderImageResId() {
        return R.drawable.surround_sound_one_speaker_edit_distances;
    }

    @Override
    protected int getAnimationBaseResId() {
        return R.drawable.surround_sound_one_speaker_animation_base;
    }

    @Override
    public String getLogTag() {
        return "RearChannelOneRearEditDistanceListFragment";
    }

}
