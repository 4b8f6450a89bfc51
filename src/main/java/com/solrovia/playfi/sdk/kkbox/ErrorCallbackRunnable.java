/*
 * Calls the session state's error listener with one stored code and error;
 * KkboxSessionState.notifyError posts it to the main looper.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.kkbox.models.Error;

/**
 * Runs doing error callback when a service error occurs.
 */
class ErrorCallbackRunnable implements Runnable{

    final KkboxErrorCode code;
    final KkboxSessionState owner;
    final Error error;

    ErrorCallbackRunnable(KkboxSessionState owner, KkboxErrorCode code, Error error){
        this.owner = owner;
        this.code = code;
        this.error = error;
    }

    @Override
    public void run() {
        // Reads the owner's listener field when this runs, not when it was posted.
        owner.listener.onError(code, error);
    }
}
