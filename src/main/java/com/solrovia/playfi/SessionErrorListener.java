package com.solrovia.playfi;

import c.e.a.a_2;
import c.e.a.f_2;

/**
 * A simple class used for the {@link a_2} error handling.
 */
class SessionErrorListener implements f_2.a_2 {

    // -- Dependencies -- //

    final PlayFiApplication application;

    // -- Interface Methods -- //

    /**
     * Passes the reported error on to {@link Logger}.
     *
     * @param ae The error to be recorded.
     */
    @Override
    public void a(a_2 ae) {
        // Errors are only recorded. Nothing is shown to the user and no zone or screen changes.
        Logger.recordException(ae);
    }

    // -- Constructor -- //

    /**
     * Constructs a new instance.
     */
    SessionErrorListener(PlayFiApplication application) {
        this.application = application;
    }
}
