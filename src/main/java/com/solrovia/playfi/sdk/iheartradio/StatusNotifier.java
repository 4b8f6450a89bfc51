/*
 * When run, StatusNotifier passes its status to the owner's listener, which is read at run time,
 * not when the notifier is posted.
 */
package com.solrovia.playfi.sdk.iheartradio;

class StatusNotifier implements Runnable {
    final IHeartRadioManager owner;
    final IHeartRadioError status;

    StatusNotifier(final IHeartRadioManager owner, final IHeartRadioError status) {
        this.owner = owner;
        this.status = status;
    }

    @Override
    public void run() {
        owner.listener.onStatusChanged(status);
    }
};
