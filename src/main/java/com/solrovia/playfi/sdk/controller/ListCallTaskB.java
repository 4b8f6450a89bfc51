/*
 * Carries a device list to one onDevicesRemoved call on the listener, so the notification can be
 * queued and delivered later on whichever thread runs the task.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

/**
 * A {@link java.lang.Runnable} for {@link DeviceListListener} callbacks.
 *
 * @exclude
 */
class ListCallTaskB implements Runnable {
    final PlayFiSingleton controller;
    final DeviceListListener handler;
    final List items;

    ListCallTaskB(PlayFiSingleton controller, DeviceListListener handler, List items) {
        this.controller = controller;
        this.handler = handler;
        this.items = items;
    }

    @Override
    public void run() {
        handler.onDevicesRemoved(items);
    }
}
