/*
 * Singleton PlaybackListener that forwards each callback to PlayFiUpdateSingleton. onComplete sets
 * the update-requested flag, onUpdate and onChange pass zone name and version to two different
 * record methods, and onFailure passes the zone name alone.
 */
package com.solrovia.playfi.sdk.update;

import com.solrovia.playfi.sdk.controller.PlaybackListener;

public class UpdateLogger implements PlaybackListener {
    private PlayFiUpdateSingleton updateManager;

    public static UpdateLogger getInstance() {
        return UpdateLogger.LoggerHolder.instance;
    }

    @Override
    public void onComplete() {
        updateManager.setUpdateRequested();
    }

    private UpdateLogger() {
        updateManager = PlayFiUpdateSingleton.getInstance();
    }

    private static class LoggerHolder {
        /**
         * The holder class creates the instance on the first getInstance call, and the constructor
         * in turn fetches PlayFiUpdateSingleton.
         */
        private static final UpdateLogger instance = new UpdateLogger();
    }

    /**
     *
     * @param zoneName - String
     * @param version - String
     */
    @Override
    public void onUpdate(String zoneName, String version) {
        updateManager.putDeviceUpdateStatus(zoneName, version);
    }

    /**
     *
     * @param zoneName - String
     * @param version - String
     */
    @Override
    public void onChange(String zoneName, String version) {
        updateManager.putRecoveryResponse(zoneName, version);
    }

    @Override
    public void onFailure(String zoneName) {
        updateManager.addRemoteResponse(zoneName);
    }
}
