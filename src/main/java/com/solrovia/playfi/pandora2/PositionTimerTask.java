/*
 * Timer task that zeroes the rating count of every station in the controller's stations array and
 * of its current station; it does nothing when either is null.
 */
package com.solrovia.playfi.pandora2;

import java.util.TimerTask;

class PositionTimerTask extends TimerTask {
    final PandoraSingleton controller;

    PositionTimerTask(PandoraSingleton instance) {
        controller = instance;
    }

    public void run() {
        if(controller.stations != null && controller.currentStation != null) {
            Station2[] list = controller.stations;
            for(Station2 station : list) {
                station.setNumRatings(0);
                controller.currentStation.setNumRatings(0);
            }
        }
    }
}
