/*
 * Fills in the resource hooks of AbsAlexaConnectedSpeakerSkillFragment for the screen shown after
 * device discovery: the skill illustration, the discover-devices title, one instruction text and
 * an enabled Done menu. The empty-string resource fills the title and the second text.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.philips.playfi.R;

public class AlexaConnectedSpeakerSkillDiscoverFragment extends AbsAlexaConnectedSpeakerSkillFragment {

    @Override
    protected int getFragmentTitleResId() {
        return R.string.Alexa_Discover_Devices;
    }

    @Override
    protected String getTagName() {
        // This is the same tag string that AlexaConnectedSpeakerSkillEnabledFragment returns.
        return "AlexaConnectedSpeakerSkillEnabledFragment";
    }

    @Override
    protected int getIconResId() {
        return R.drawable.play_fi_skill_illustration;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Empty_String;
    }

    @Override
    protected int getText1ResId() {
        return R.string.Alexa_PlayFi_Skill_Instruction_Explain_Enabled;
    }

    @Override
    protected int getText2ResId() {
        return R.string.Empty_String;
    }

    @Override
    protected boolean isDoneMenuEnabled2() {
        return true;
    }
}
