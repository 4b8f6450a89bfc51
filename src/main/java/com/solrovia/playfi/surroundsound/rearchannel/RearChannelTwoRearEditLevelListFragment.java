/*
 * Two-rear variant of the relative volume screen: it takes all behaviour from
 * RearLevelSettingsFragment and supplies only the two-speaker header picture, the two-speaker
 * animation base drawable and its own log tag.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;

public class RearChannelTwoRearEditLevelListFragment extends RearLevelSettingsFragment {

    public static RearChannelTwoRearEditLevelListFragment newInstance(SpeakerSetupConfig setupInfo) {
        RearChannelTwoRearEditLevelListFragment fragment = new RearChannelTwoRearEditLevelListFragment();
        Bundle bundle = new Bundle();
        // Same "SetupInfo" key that RearChannelEditIntroFragment uses for its setup argument.
        bundle.putSerializable("SetupInfo", setupInfo);
        fragment.setArguments(bundle );
        return fragment;
    }

    @Override
    protected int getHeaderImageResId() {
        return R.drawable.surround_sound_two_speaker_edit_relative_volume;
    }

    @Override
    protected int getAnimationBaseResId() {
        return R.drawable.surround_sound_two_speaker_animation_base;
    }

    @Override
    public String getLogTag() {
        return "RearChannelTwoRearEditLevelListFragment";
    }

}
