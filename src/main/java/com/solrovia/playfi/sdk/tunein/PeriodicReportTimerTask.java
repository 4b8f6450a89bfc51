package com.solrovia.playfi.sdk.tunein;

import java.util.TimerTask;

/**
 * TimerTask for sending Periodic Listening Report.
 */
class PeriodicReportTimerTask extends TimerTask {

    final TuneInSingleton controller;
    final String stationId;

    PeriodicReportTimerTask(TuneInSingleton controller, String stationId){
        super();
        this.controller = controller;
        this.stationId = stationId;
    }
    @Override
    public void run() {
        // playCounter is sent as the offset and reset only after a successful report, so a failed
        // send leaves the count unchanged and calls cancelRefresh instead.
        try {
            // Send the periodic listening report.
            controller.reportTrigger(stationId, Trigger.PERIODIC, controller.playCounter, "", controller.getServerTime(), "");

            // Reset playCounter To clear the play count.
            controller.playCounter = 0;

        }catch(TuneInException e){
            e.printStackTrace();

            controller.cancelRefresh();
        }
    }
}
