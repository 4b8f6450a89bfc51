/*
 * Calls showProgressDialog when run, letting a background task show the dialog by posting this to
 * the UI thread.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

class ShowProgressRunnable implements Runnable {

    private final AlexaConnectedSpeakerTestFragment holder;

    ShowProgressRunnable(AlexaConnectedSpeakerTestFragment holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.showProgressDialog();
    }
}
