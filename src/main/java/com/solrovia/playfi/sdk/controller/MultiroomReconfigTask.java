/*
 * Reconfigures TV multiroom membership in two passes over one SSLSocketJNI. First every id in
 * disconnectIds gets a disconnect negotiation, then every id in connectIds gets a connect
 * negotiation. Each request reports success or failure for its id through
 * controller.notifyCallbacks. All disconnects finish before any connect starts, and a failed
 * request does not stop either loop.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

class MultiroomReconfigTask implements Runnable {

    final PlayFiSingleton controller;
    final List disconnectIds;
    final String deviceName;
    final List connectIds;

    MultiroomReconfigTask(PlayFiSingleton controller, List disconnectIds, String deviceName, List connectIds) {
        this.controller = controller;
        this.disconnectIds = disconnectIds;
        this.deviceName = deviceName;
        this.connectIds = connectIds;
    }

    @Override
    public void run() {
        SSLSocketJNI sslSocket = new SSLSocketJNI();
        for (String deviceToRemoveId : (List<String>) disconnectIds) {
            boolean requestSuccess = sslSocket.headFiDisconnectRequestNegotiation(this.deviceName,
                    deviceToRemoveId, controller.isBusy(), 20);
            OperationState callbackType =
                    requestSuccess ? OperationState.STATE_TV_MULTIROOM_DISCONNECT_SUCCEED :
                            OperationState.STATE_TV_MULTIROOM_DISCONNECT_FAILED;
            controller.notifyCallbacks(callbackType, deviceToRemoveId);
        }

        for (String currentDeviceId : (List<String>) connectIds) {
            // The third argument is an empty string here, and the busy state is read again for
            // each request.
            boolean requestSuccess = sslSocket.headFiConnectRequestNegotiation(this.deviceName, currentDeviceId, "",
                    controller.isBusy(), 20);
            OperationState callbackType =
                    requestSuccess ? OperationState.STATE_TV_MULTIROOM_CONNECT_SUCCEED :
                            OperationState.STATE_TV_MULTIROOM_CONNECT_FAILED;
            controller.notifyCallbacks(callbackType, currentDeviceId);
        }
    }
}
