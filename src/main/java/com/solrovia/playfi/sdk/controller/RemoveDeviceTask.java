package com.solrovia.playfi.sdk.controller;

/**
 * Task used in clearing the entry kept for an index
 *
 */

class RemoveDeviceTask implements Runnable {

    final PlayFiSingleton controller;
    final int index;

    RemoveDeviceTask(PlayFiSingleton c, int i) {
        controller = c;
        index = i;
    }

    /**
     * Locks pendingTasks, not the controller.
     */
    public void run() {
        synchronized (controller.pendingTasks) {
            // -1 marks the index as having no group.
            controller.groupIds[index] = -1;
            controller.pendingTasks.remove(index);
        }
    }
}
