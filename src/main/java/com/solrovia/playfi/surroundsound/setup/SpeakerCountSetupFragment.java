/*
 * A wizard screen that asks whether one or two speakers are being set up, filling each
 * SurroundSetupBaseFragment2 hook with a fixed value. The one-rear choice maps to
 * SETUP_TYPE_ONE_REAR and the two-rear choice to SETUP_TYPE_TWO_REAR. The rear-receiver flag is
 * false.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.philips.playfi.R;
import com.solrovia.playfi.surroundsound.SetupType;

public class SpeakerCountSetupFragment extends SurroundSetupBaseFragment2 {
    @Override
    protected SetupType getTwoRearSetupType() {
        return SetupType.SETUP_TYPE_TWO_REAR;
    }

    @Override
    protected SetupType getOneRearSetupType() {
        return SetupType.SETUP_TYPE_ONE_REAR;
    }

    @Override
    protected boolean isRearReceiverDevice() {
        return false;
    }

    @Override
    protected int getImageResId() {
        return R.drawable.surround_sound_wizard_speaker_one;
    }

    @Override
    protected int getDescriptionResId() {
        return R.string.Im_Setting_Up_One_Play_Fi_Speakers;
    }

    @Override
    protected int getPrimaryTextResId() {
        return R.string.Are_You_Setting_Up_One_Or_Two_PlayFi_Speakers;
    }

    @Override
    protected int getSecondaryTextResId() {
        return R.drawable.surround_sound_wizard_speaker_two;
    }

    @Override
    protected int getButtonResId() {
        return R.string.Im_Setting_Up_Two_Play_Fi_Speakers;
    }

    @Override
    protected int updateActionBarSeparator() {
        return 1;
    }

    /**
     * Two speakers for the SETUP_TYPE_TWO_REAR choice returned by getTwoRearSetupType.
     */
    @Override
    protected int getTwoRearSpeakerCount() {
        return 2;
    }
}
