/*
 * For each id in deviceIds, sends a disconnect negotiation for deviceName over one shared
 * SSLSocketJNI, passing the controller's current busy state. It then reports success or failure
 * for that id through controller.notifyCallbacks. Ids are handled one after another, and a failure
 * does not stop the loop.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

class DisconnectTask implements Runnable {

    final PlayFiSingleton controller;
    final List deviceIds;
    final String deviceName;

    DisconnectTask(PlayFiSingleton controller, List deviceIds, String deviceName) {
        this.controller = controller;
        this.deviceIds = deviceIds;
        this.deviceName = deviceName;
    }

    @Override
    public void run() {
        SSLSocketJNI sslSocket = new SSLSocketJNI();
        // The raw list is cast to List<String>, so every element must be a String.
        for (String deviceToRemoveId : (List<String>) deviceIds) {
            boolean requestSuccess = sslSocket.headFiDisconnectRequestNegotiation(this.deviceName,
                    deviceToRemoveId, controller.isBusy(), 20);
            OperationState callbackType =
                    requestSuccess ? OperationState.STATE_TV_MULTIROOM_DISCONNECT_SUCCEED :
                            OperationState.STATE_TV_MULTIROOM_DISCONNECT_FAILED;
            controller.notifyCallbacks(callbackType, deviceToRemoveId);
        }
    }

}
