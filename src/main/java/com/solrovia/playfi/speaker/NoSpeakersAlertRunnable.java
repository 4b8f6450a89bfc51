/*
 * When run, logs the discovery failure, dismisses the fragment's discovery-failure display and
 * then shows its no-speakers dialog, in that order.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.Logger;

class NoSpeakersAlertRunnable implements Runnable {

    final ModuleFragment fragment;

    NoSpeakersAlertRunnable(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Logger.debug("ModularUI", "DiscoveryFailure - mNoSpeakersDetectedAlertRunnable");
        fragment.dismissDiscoveryFailure();
        fragment.showNoSpeakersDialog();
    }
}
