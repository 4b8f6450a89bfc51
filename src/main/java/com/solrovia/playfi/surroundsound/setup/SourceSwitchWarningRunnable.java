/*
 * Runnable that, when run, makes the stored RearChannelSetupFragment2 screen show the source
 * switch warning dialog.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.surroundsound.SurroundSettings;

class SourceSwitchWarningRunnable implements Runnable {
    final RearChannelSetupFragment2 screen;

    SourceSwitchWarningRunnable(RearChannelSetupFragment2 screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        this.screen.showDialog(SurroundSettings.SetupDialog.SOURCE_SWITCH_WARNING_DIALOG);
    }
}
