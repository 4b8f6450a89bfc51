/*
 * Runnable that shows the activity's authorization-failed screen, reaching the activity through
 * the authorize listener it wraps, just as AlexaReceiverRunnable does.
 */
package com.solrovia.playfi.alexa.ui;

class AlexaReceiverSecondRunnable implements Runnable {

    final AlexaActivity.AuthorizeListenerImpl receiver;

    AlexaReceiverSecondRunnable(AlexaActivity.AuthorizeListenerImpl receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.showAuthorizationFailed();
    }
}
