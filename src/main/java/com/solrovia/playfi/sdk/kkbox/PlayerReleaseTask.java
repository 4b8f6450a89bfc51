/*
 * Under the service's monitor, calls the service's kkboxListener.onSessionChanged once and then
 * clears the field, so a second run finds null and does nothing.
 */
package com.solrovia.playfi.sdk.kkbox;

class PlayerReleaseTask implements Runnable {

    final PlayFiKKBoxSingleton kkboxService;

    PlayerReleaseTask(PlayFiKKBoxSingleton kkboxService) {
        this.kkboxService = kkboxService;
    }

    @Override
    public void run() {
        synchronized (kkboxService) {
            if (kkboxService.kkboxListener != null) {
                kkboxService.kkboxListener.onSessionChanged();
                kkboxService.kkboxListener = null;
            }
        }
    }
}
