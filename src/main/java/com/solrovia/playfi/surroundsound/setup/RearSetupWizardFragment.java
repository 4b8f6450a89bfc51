/*
 * Fills SurroundSetupBaseFragment2 with the drawables and strings for asking whether a receiver
 * drives one or two wired speakers, and reports that the rear device is a receiver.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.philips.playfi.R;
import com.solrovia.playfi.surroundsound.SetupType;

public class RearSetupWizardFragment extends SurroundSetupBaseFragment2 {

    @Override
    protected int getImageResId() {
        return R.drawable.surround_sound_wizard_receiver_one;
    }

    @Override
    protected int getDescriptionResId() {
        return R.string.Im_Connecting_To_One_Wired_Speakers;
    }

    @Override
    protected int getPrimaryTextResId() {
        return R.string.Are_You_Connecting_The_PlayFi_Receiver_To_One_Or_Two_Wired_Speakers;
    }

    @Override
    protected int getSecondaryTextResId() {
        return R.drawable.surround_sound_wizard_receiver_two;
    }

    @Override
    protected int getButtonResId() {
        return R.string.Im_Connecting_To_Two_Wired_Speakers;
    }

    @Override
    protected int updateActionBarSeparator() {
        return 1;
    }

    @Override
    protected boolean isRearReceiverDevice() {
        return true;
    }

    /**
     * The two-speaker count is 1 and both setup type getters return ONE_REAR, so choosing two
     * speakers resolves to the same setup type as choosing one.
     */
    @Override
    protected int getTwoRearSpeakerCount() {
        return 1;
    }

    @Override
    protected SetupType getTwoRearSetupType() {
        return SetupType.SETUP_TYPE_ONE_REAR;
    }

    @Override
    protected SetupType getOneRearSetupType() {
        return SetupType.SETUP_TYPE_ONE_REAR;
    }
}
