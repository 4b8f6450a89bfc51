package com.solrovia.playfi.sdk.controller;

/**
 * {@link Runnable} that sends a cancel request to a device.
 */
class SocketDisconnectTask implements Runnable {

    final private PlayFiSingleton playFiSingleton;

    /**
     * Address of the device receiving the request.
     */
    final private String host;

    /**
     * Constructor.
     *
     * @param host Address of the device receiving the command.
     */
    SocketDisconnectTask(PlayFiSingleton playFiSingleton, String host) {
        this.playFiSingleton = playFiSingleton;
        this.host = host;
    }

    /**
     * The negotiation result is discarded and no callback is notified, unlike the remote close
     * task.
     */
    @Override
    public void run() {
        new SSLSocketJNI().negotiatePlayFiSessionCancel(host, DeviceUtils.getManufacturer(), DeviceUtils.getModel(), "", "",
                playFiSingleton.isBusy(), 20);
    }
}
