/*
 * Runnable that shows the activity's authorization-failed screen, reaching the activity through
 * the authorize listener it wraps.
 */
package com.solrovia.playfi.alexa.ui;

class AlexaReceiverRunnable implements Runnable {

    final AlexaActivity.AuthorizeListenerImpl receiver;

    AlexaReceiverRunnable(AlexaActivity.AuthorizeListenerImpl receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.showAuthorizationFailed();
    }
}
