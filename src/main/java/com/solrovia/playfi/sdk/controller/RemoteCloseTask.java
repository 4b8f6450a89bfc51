package com.solrovia.playfi.sdk.controller;

/**
 * Runnable to cancel Remote Close.
 */
class RemoteCloseTask implements Runnable {

    final private PlayFiSingleton playFiSingleton;

    /**
     * Address of the device receiving the request.
     */
    final private String host;

    /**
     * Value passed along with the resulting state.
     */
    final private String token;

    /**
     * Constructor.
     *
     * @param playFiSingleton Associated {@link PlayFiSingleton} instance.
     * @param host Address of the device receiving the command.
     * @param token Value passed along with the resulting state.
     */
    RemoteCloseTask(PlayFiSingleton playFiSingleton, String host, String token) {
        this.playFiSingleton = playFiSingleton;
        this.host = host;
        this.token = token;
    }

    /**
     * Runs the cancel negotiation synchronously on this thread, sending the manufacturer, model
     * and busy flag. True posts STATE_REMOTE_CLOSE_SUCCEED and false posts
     * STATE_REMOTE_CLOSE_FAILED; both carry the token.
     */
    @Override
    public void run() {
        OperationState operationState;

        boolean result = new SSLSocketJNI().negotiateRemoteCloseCancel(host, DeviceUtils.getManufacturer(), DeviceUtils.getModel(), "", "",
                playFiSingleton.isBusy(), 20);
        if (result) {
            operationState = OperationState.STATE_REMOTE_CLOSE_SUCCEED;
        } else {
            operationState = OperationState.STATE_REMOTE_CLOSE_FAILED;
        }

        playFiSingleton.notifyCallbacks(operationState, token);
    }
}
