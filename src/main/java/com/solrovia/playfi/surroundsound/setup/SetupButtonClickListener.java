/*
 * Handles the setup screen's done button according to the fragment's current setup state. When
 * setup is complete it returns to the speaker list, after a failure it opens a support page, and
 * after an abort it restarts setup. In any other state the button should not be visible, so a
 * click throws.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;

class SetupButtonClickListener implements View.OnClickListener {
    final RearChannelSetupFragment2 fragment;

    SetupButtonClickListener(RearChannelSetupFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (fragment.currentState) {
            case SETUP_COMPLETE_STATE:
                Logger.debug(
                        fragment.logTag,
                        "Setup Complete, Launch list Fragment"
                );
                fragment.popToSpeakerList();
                break;
            case SETUP_TROUBLESHOOT_STATE: {
                Logger.debug(
                        fragment.logTag,
                        "Setup Failed, Launch Troubleshoot website"
                );
                Uri url = Uri.parse("https://support.example/faq_home.html");
                AppSession.openUrl(v.getContext(), url);
                break;
            }
            case SETUP_FAIL_ABORT_RETRY_STATE:
                Logger.debug(
                        fragment.logTag,
                        "Setup Failed & Restored, Try again"
                );
                // Progress is reset before setup starts again, and the UI is then redrawn for
                // whatever state startSetup left in currentState.
                fragment.resetProgress();
                fragment.startSetup();
                fragment.applyStateUi(fragment.currentState, -1L, true);
                break;
            default:
                // The message carries the button text and visibility to show how the button came
                // to be clickable in this state.
                throw new IllegalStateException("Button shouldn't be seen in state [" + fragment.currentState
                        + "], Button [" + fragment.doneButton.getText() + "] Visibility ["
                        + fragment.doneButton.getVisibility() + "]");
        }
    }
}
