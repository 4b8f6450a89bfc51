/*
 * Runnable that takes the owner singleton's monitor and, if the owner's callback field is set,
 * calls its onFinished.
 */
package com.solrovia.playfi.sdk.soundmachine;

class CleanupRunnable implements Runnable {

    final PlayFiSoundMachineSingleton owner;

    CleanupRunnable(PlayFiSoundMachineSingleton controllerManager) {
        this.owner = controllerManager;
    }

    @Override
    public void run() {

        synchronized(owner) {
            if (owner.callback != null) owner.callback.onFinished();
        }
    }
}
