/*
 * A SetupInfoFragment screen asking the user to swap the left and right speaker cables, built
 * entirely from resource hooks for the title, text, icon and button label, with the button row
 * turned off. Its only behaviour is the local broadcast sent on the action button.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Intent;
import android.view.View;

import com.philips.playfi.R;

/**
 * When the action button is clicked, it broadcasts a pop back to the fragment tagged
 * SurroundSoundCheckLeftSpeakerFragment. The receiver must listen for exactly this action string.
 */
public class SpeakerSwapCheckFragment extends SetupInfoFragment {

    @Override
    protected void onActionButtonClick(final View view) {
        Intent intent = new Intent();
        // The action and the extra key are plain string literals, so they must stay identical to
        // those used by whatever handles this broadcast.
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        // The tag is passed as text, so renaming that fragment's tag means changing this literal
        // too.
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "SurroundSoundCheckLeftSpeakerFragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected int getActionBarTitleRes() {
        return R.string.Switch_Left_and_Right;
    }

    @Override
    protected int getActionButtonTextRes() {
        return R.string.Next;
    }

    @Override
    protected int getIconRes() {
        return R.drawable.surround_sound_receiver_two_speaker_sound_check_swi1;
    }

    @Override
    protected int getIconTintRes() {
        return R.drawable.surround_sound_receiver_two_speaker_sound_check_swi2;
    }

    @Override
    protected int getTitleRes() {
        return R.string.To_Reduce_Possibility_Electric_Shock_Power_Off_And_Switch_Cables_Connected_To_Left_And_Right_Speaker_Outputs;
    }

    @Override
    protected boolean hasButtonRow() {
        return false;
    }
}
