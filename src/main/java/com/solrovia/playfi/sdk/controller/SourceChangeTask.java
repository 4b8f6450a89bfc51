/*
 * Changes one device's input source and records the outcome in controller.deviceFlags. The
 * device's entry is removed before the request and written back with the success value afterwards,
 * so the map holds no entry while the request runs. deviceLock guards only the map updates, not
 * the network call, and callbacks are notified before the new value is stored.
 */
package com.solrovia.playfi.sdk.controller;

class SourceChangeTask implements Runnable {

    final PlayFiSingleton controller;
    final String deviceId;
    final String deviceName;
    final String sourceName;

    SourceChangeTask(PlayFiSingleton controller, String deviceId, String deviceName, String sourceName) {
        this.controller = controller;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.sourceName = sourceName;
    }

    @Override
    public void run() {
        synchronized (controller.deviceLock) {
            controller.deviceFlags.remove(deviceId);//will be set to new value below
        }
        boolean requestSuccess = new SSLSocketJNI().headFiInputSourceChangeRequestNegotiation(this.deviceName,
                deviceId, sourceName, controller.isBusy(), 20);
        OperationState callbackType =
                requestSuccess ? OperationState.STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_SUCCEED :
                        OperationState.STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_FAILED;
        controller.notifyCallbacks(callbackType, deviceId);

        synchronized (controller.deviceLock) {
            controller.deviceFlags.put(deviceId, requestSuccess);
        }
    }

}
