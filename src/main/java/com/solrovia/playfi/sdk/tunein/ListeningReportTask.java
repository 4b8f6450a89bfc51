/*
 * Sends one listening report for a station when run, then calls cancelRefresh on the controller.
 * If the report throws TuneInException, the error is printed and logged, and cancelRefresh is
 * skipped.
 */
package com.solrovia.playfi.sdk.tunein;

/**
 * Runnable task that executes the listening report functionality for the controller.
 */
class ListeningReportTask implements Runnable {

    final TuneInSingleton controller;
    final String stationId;
    final Trigger trigger;
    final int position;

    ListeningReportTask(TuneInSingleton controller, String stationId, Trigger trigger, int position){
        this.controller = controller;
        this.stationId = stationId;
        this.trigger = trigger;
        this.position = position;
    }
    @Override
    public void run(){
        try {
            // The context and extra values are sent empty. The time comes from the controller when
            // the task runs, not when it is built.
            controller.reportTrigger(stationId, trigger, position, "", controller.getServerTime(), "");
            controller.cancelRefresh();
        }catch(TuneInException e){
            e.printStackTrace();
            TuneInLogger.logError("PlayFiTuneInSingleton", "Listening report failed...");
        }
    }

}
