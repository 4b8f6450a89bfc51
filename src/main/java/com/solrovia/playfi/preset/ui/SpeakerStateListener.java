/*
 * Speaker dialog callbacks where the positive choice starts a software update through the
 * fragment, the negative choice does nothing, and dismiss and connect are passed to
 * EmptyCallbacks.
 */
package com.solrovia.playfi.preset.ui;

import com.solrovia.playfi.speaker.EmptyCallbacks;
import com.solrovia.playfi.speaker.SpeakerDialogs;

class SpeakerStateListener implements SpeakerDialogs.SpeakerDialogCallbacks {

    final BaseListFragment fragment;

    SpeakerStateListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositive() {
        fragment.launchSoftwareUpdate();
    }

    @Override
    public void onNegative() {

    }

    @Override
    public void onDismiss() {
        EmptyCallbacks.onDismiss(this);
    }

    @Override
    public void onConnect() {
        EmptyCallbacks.onConnect(this);
    }
}
