/*
 * Runnable that hands one result code and zone to the manager's listener; the listener is read
 * when run, so if it has been cleared by then, nothing is delivered.
 */
package com.solrovia.playfi.sdk.tunein;

import com.solrovia.playfi.sdk.controller.ZoneId;

class ResultDispatcher implements Runnable {
    final TuneInCallbackManager manager;
    final TuneInErrorCode result;
    final ZoneId callback;

    ResultDispatcher(TuneInCallbackManager manager, TuneInErrorCode result, ZoneId callback) {
        this.manager = manager;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (manager.listener != null) {
            manager.listener.onResult(result, callback);
        }
    }
}
