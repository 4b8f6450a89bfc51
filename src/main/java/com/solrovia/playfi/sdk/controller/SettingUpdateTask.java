package com.solrovia.playfi.sdk.controller;

/**
 * Task used in passing an event with its text and zone to a listener
 *
 */
class SettingUpdateTask implements Runnable {

    final PlayFiSingleton controller;
    final EventListener handler;
    final ControllerEvent message;
    final String text;
    final int index;

    SettingUpdateTask(PlayFiSingleton c, EventListener h, ControllerEvent m, String t, int i) {
        controller = c;
        handler = h;
        message = m;
        text = t;
        index = i;
    }

    /**
     * Takes no lock. The zone is looked up from the index when the task runs, not when it is
     * created.
     */
    public void run() {
        handler.onEvent(message, text, controller.getZoneForIndex(index));
    }
}
