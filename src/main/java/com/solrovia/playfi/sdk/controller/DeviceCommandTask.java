/*
 * Runnable that, holding the controller's monitor, asks the channel at the stored index to pair
 * with the primary speaker, passing the stored text, integer, flag and ChannelKind through
 * unchanged. If that channel slot is null the task does nothing, so it can run after the channel
 * has gone.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Helper class that runs specific device commands on a zone from a runnable task
 *
 */
class DeviceCommandTask implements Runnable {
    final PlayFiSingleton controller;
    final String text;
    final ChannelKind callbackArg;
    final int index;
    final int intArg;
    final boolean flag;

    DeviceCommandTask(PlayFiSingleton c, int i, String t, int ia, boolean f, ChannelKind callback) {
        controller = c;
        index = i;
        text = t;
        intArg = ia;
        flag = f;
        callbackArg = callback;
    }

    public void run() {
        synchronized (controller) {
            if (controller.channels[index] != null) {
                controller.channels[index].pairWithThePrimarySpeaker(text, intArg, flag, callbackArg);
            }
        }
    }
}
