package com.solrovia.playfi;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

/**
 * A simple class used for the {@link a_2} error handling.
 */
class SessionErrorListener implements ANRWatchDog.ANRListener {

    // -- Dependencies -- //

    final PlayFiApplication application;

    // -- Interface Methods -- //

    /**
     * Passes the reported error on to {@link Logger}.
     *
     * @param ae The error to be recorded.
     */
    @Override
    public void onAppNotResponding(ANRError ae) {
        // Errors are only recorded. Nothing is shown to the user and no zone or screen changes.
        Logger.recordException2(ae);
    }

    // -- Constructor -- //

    /**
     * Constructs a new instance.
     */
    SessionErrorListener(PlayFiApplication application) {
        this.application = application;
    }
}
