/*
 * Maps the two option clicks to local broadcasts that carry only an action: the first option
 * requests the speaker setup screen and the second requests the receiver setup screen. Whatever
 * receives these broadcasts makes the screen change.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Intent;
import android.view.View;

import com.philips.playfi.R;

/**
 * Lets the user choose between PlayFi speakers and a PlayFi receiver for the rear surround
 */

public class SetupTypeSelectionFragment extends SurroundSetupBaseFragment {

    /**
     * The second option, not the first, leads to receiver setup.
     */
    @Override
    protected void onSecondClick(View view) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.surround_sound.receiver_setup_fragment");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void onFirstClick(View view) {
        // The intent carries no extras, so the receiver gets no device or type.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.surround_sound.speaker_setup_fragment");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected int getImageResId() {
        return R.drawable.surround_sound_wizard_select_receivers;
    }

    @Override
    protected int getDescriptionResId() {
        return R.string.A_PlayFi_Receiver_Must_Be_Wired_To_Stereo_Or_Two_Mono_Speakers;
    }

    @Override
    protected int getPrimaryTextResId() {
        return R.string.For_Rear_Surround_Connecting_Speaker_Or_Receiver;
    }

    @Override
    protected int getSecondaryTextResId() {
        return R.drawable.surround_sound_wizard_select_speakers;
    }

    @Override
    protected int getButtonResId() {
        return R.string.PlayFi_Speakers_Are_Stand_Alone_Wireless_Speakers;
    }
}
