/*
 * Single-rear variant of the relative volume screen: it takes all behaviour from
 * RearLevelSettingsFragment and supplies only the one-speaker header picture, the one-speaker
 * animation base drawable and its own log tag.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;

public class RearChannelOneRearEditLevelListFragment extends RearLevelSettingsFragment {

    public static RearChannelOneRearEditLevelListFragment newInstance(SpeakerSetupConfig setupInfo) {
        RearChannelOneRearEditLevelListFragment fragment = new RearChannelOneRearEditLevelListFragment();
        Bundle bundle = new Bundle();
        // Same "SetupInfo" key that RearChannelEditIntroFragment uses for its setup argument.
        bundle.putSerializable("SetupInfo", setupInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getHeaderImageResId() {
        return R.drawable.surround_sound_one_speaker_edit_relative_volume;
    }

    @Override
    protected int getAnimationBaseResId() {
        return R.drawable.surround_sound_one_speaker_animation_base;
    }

    @Override
    public String getLogTag() {
        return "RearChannelOneRearEditLevelListFragment";
    }

}
