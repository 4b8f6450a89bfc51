/*
 * Observer that starts SSID loading in SetupInstructionsActivity, passing true, whenever the
 * observed value changes to true. A change to false does nothing.
 */
package com.solrovia.playfi.setup.ui;

import androidx.lifecycle.Observer;

class SetupInstructionsLiveDataObserver implements Observer<Boolean> {

    final SetupInstructionsActivity activity;

    SetupInstructionsLiveDataObserver(SetupInstructionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Boolean locationSwitchEnabled) {
        if (locationSwitchEnabled) {
            activity.launchSsidLoading(true);
        }
    }
}
