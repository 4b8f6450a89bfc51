package com.solrovia.playfi.sdk.tunein;

/**
 * Runnable task that executes any listeners waiting for result of request.
 */
class ListenerNotifyTask implements Runnable {

    final TuneInSingleton controller;

    ListenerNotifyTask(TuneInSingleton controller){
        this.controller = controller;
    }
    @Override
    public void run(){
        // The listener is read and onComplete is called while holding the controller's lock. A
        // slow listener therefore delays other code that locks the controller.
        synchronized(controller) {
            if (controller.listener != null)
                controller.listener.reset();
        }
    }

}
