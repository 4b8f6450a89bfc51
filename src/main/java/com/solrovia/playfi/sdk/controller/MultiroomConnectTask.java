/*
 * Asks each target in turn to join a multiroom connection with one master, and reports one outcome
 * per target. One native socket helper is reused for every target, and each outcome goes to the
 * controller's callbacks keyed by that target's id.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.Iterator;
import java.util.List;

class MultiroomConnectTask implements Runnable {

    final PlayFiSingleton controller;
    final List targetIds;
    final String masterId;
    final String sessionKey;

    MultiroomConnectTask(final PlayFiSingleton service, final List targetIds, final String masterId, final String sessionKey) {
        super();
        this.controller = service;
        this.targetIds = targetIds;
        this.masterId = masterId;
        this.sessionKey = sessionKey;
    }

    @Override
    public void run() {
        Object event;
        SSLSocketJNI jni = new SSLSocketJNI();
        String targetId;
        boolean rc;

        // The list holds raw types, so each element must be a String or the cast fails. The
        // controller's busy flag is read again for every target, so it may differ between calls.
        for (Iterator localIterator = this.targetIds.iterator(); localIterator.hasNext();) {
            targetId = (String) localIterator.next();

            rc = jni.headFiConnectRequestNegotiation(masterId, targetId, sessionKey, this.controller.isBusy(), 20);
            event = rc ? OperationState.STATE_TV_MULTIROOM_CONNECT_SUCCEED : OperationState.STATE_TV_MULTIROOM_CONNECT_FAILED;

            this.controller.notifyCallbacks((OperationState) event, targetId);
        }
    }
}
