/*
 * When run, it asks the stored RearChannelSetupFragment2 screen to show its source switch warning
 * dialog; it holds no other state.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.surroundsound.SurroundSettings;

class SourceSwitchWarningRetryRunnable implements Runnable {
    final RearChannelSetupFragment2 screen;

    SourceSwitchWarningRetryRunnable(RearChannelSetupFragment2 screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        this.screen.showDialog(SurroundSettings.SetupDialog.SOURCE_SWITCH_WARNING_DIALOG);
    }
}
