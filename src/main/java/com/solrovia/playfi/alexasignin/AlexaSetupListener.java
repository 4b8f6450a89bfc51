/*
 * Callbacks for how an Alexa setup run ends: finished with a flag, failed with a code, or
 * connection lost.
 */
package com.solrovia.playfi.alexasignin;

import com.solrovia.playfi.sdk.controller.ZoneId;

public interface AlexaSetupListener {
    void onSetupFinished(ZoneId zoneId, boolean isSuccess);

    void onSetupFailed(ZoneId zoneId, int responseCode);

    void onConnectionLost(ZoneId zoneId);
}
