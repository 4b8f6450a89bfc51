/*
 * Carries one exception and its session from ErrorDispatcher.dispatch to the Android main thread,
 * then hands them to the dispatcher's listener.
 */
package com.solrovia.playfi.sdk.soundmachine;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;

class ErrorDispatchRunnable implements Runnable {

    final ErrorDispatcher dispatcher;
    final SoundMachineException exception;
    final ZoneId session;

    ErrorDispatchRunnable(final ErrorDispatcher dispatcher, final SoundMachineException e, final ZoneId session){
        this.dispatcher = dispatcher;
        this.exception = e;
        this.session = session;
    }

    @Override
    public void run() {
        // The listener is read when the runnable runs, not when it was posted, so a listener
        // removed in between never receives the error.
        if (this.dispatcher.listener != null) {
            this.dispatcher.listener.onError(this.exception,this.session);
        }

    }

}
