/*
 * Supplies the resources for the skill-enabled screen built by
 * AbsAlexaConnectedSpeakerSkillFragment: the skill illustration, the enable-skill title, two
 * instruction texts with the second listing steps, no heading text, and an enabled Done menu.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.philips.playfi.R;

public class AlexaConnectedSpeakerSkillEnabledFragment extends AbsAlexaConnectedSpeakerSkillFragment {

    @Override
    protected int getFragmentTitleResId() {
        return R.string.Alexa_Enable_PlayFi_Skill;
    }

    @Override
    protected String getTagName() {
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
        return R.string.Alexa_PlayFi_Skill_Instruction_Explain_Disabled;
    }

    @Override
    protected int getText2ResId() {
        return R.string.Alexa_PlayFi_Skill_Instruction_Steps;
    }

    @Override
    protected boolean isDoneMenuEnabled2() {
        return true;
    }
}
