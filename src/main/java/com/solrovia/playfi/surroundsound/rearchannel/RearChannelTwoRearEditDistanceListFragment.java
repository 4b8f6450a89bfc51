/*
 * Two-rear variant of the distance settings screen: it takes all behaviour from
 * RearDistanceSettingsFragment and supplies only the two-speaker header picture, the two-speaker
 * animation base drawable and its own log tag.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;

public class RearChannelTwoRearEditDistanceListFragment extends RearDistanceSettingsFragment {

    public static RearChannelTwoRearEditDistanceListFragment newInstance(SpeakerSetupConfig setupInfo) {
        RearChannelTwoRearEditDistanceListFragment fragment = new RearChannelTwoRearEditDistanceListFragment();
        Bundle bundle = new Bundle();
        // Same "SetupInfo" key that RearChannelEditIntroFragment uses for its setup argument.
        bundle.putSerializable("SetupInfo", setupInfo);
        fragment.setArguments(bundle );
        return fragment;
    }

    @Override
    protected int getHeaderImageResId() {
        return R.drawable.surround_sound_two_speaker_edit_distances;
    }

    @Override
    protected int getAnimationBaseResId() {
        return R.drawable.surround_sound_two_speaker_animation_base;
    }

    @Override
    public String getLogTag() {
        return "RearChannelTwoRearEditDistanceListFragment";
    }

}
