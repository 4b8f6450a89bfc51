/*
 * Supplies the resources for the skill settings screen built by
 * AbsAlexaConnectedSpeakerSkillFragment: the skill illustration, a sign-in heading and a
 * description. The action bar shows the device's label when the base class has a device, and there
 * is no Done menu.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import androidx.annotation.Nullable;

import com.philips.playfi.R;

public class AlexaConnectedSpeakerSkillSettingsFragment extends AbsAlexaConnectedSpeakerSkillFragment {

    @Override
    protected int getFragmentTitleResId() {
        return R.string.Alexa_Enable_PlayFi_Skill;
    }

    @Override
    protected String getTagName() {
        return "AlexaConnectedSpeakerSkillSettingsFragment";
    }

    @Override
    protected int getIconResId() {
        return R.drawable.play_fi_skill_illustration;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Alexa_PlayFi_Skill_Sign_In;
    }

    @Override
    protected int getText1ResId() {
        return R.string.Alexa_PlayFi_Skill_Sign_In_Description;
    }

    @Override
    protected int getText2ResId() {
        return R.string.Empty_String;
    }

    @Nullable
    @Override
    protected CharSequence getActionBarTitle() {
        // When a device is set, its group label becomes the title; for example, a group labelled
        // Kitchen shows "Kitchen". Without a device, the enable-skill title is used.
        if (device != null) {
            return device.getGroupLabel();
        } else {
            return getThemedContext().getResources().getString(getFragmentTitleResId());
        }
    }

    @Override
    protected boolean isDoneMenuEnabled2() {
        // No Done menu here, unlike the discover and enabled screens.
        return false;
    }
}
