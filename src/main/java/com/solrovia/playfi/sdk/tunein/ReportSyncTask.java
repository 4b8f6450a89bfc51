/*
 * Sends a stream status report when run. A reply of 0 counts as success: every stashed report from
 * browseManager is then resent, and each one that also gets 0 is deleted. Any other reply,
 * including -1 for a TuneInException, stashes this report instead. Nothing is stashed or resent
 * while browseManager is null.
 */
package com.solrovia.playfi.sdk.tunein;

/**
 * Runnable task that sends a stream status report. On success the stashed reports are resent,
 * on failure the report is stashed.
 */
class ReportSyncTask implements Runnable {

    final TuneInSingleton controller;

    final String stationId;
    final String guideId;
    final String contextId;
    final String streamUrl;
    final boolean isPlaying;
    final String extra;

    ReportSyncTask(TuneInSingleton controller, String stationId, String guideId, String contextId,String streamUrl, boolean isPlaying, String extra){
        this.controller = controller;
        this.stationId = stationId;
        this.guideId = guideId;
        this.contextId = contextId;
        this.streamUrl = streamUrl;
        this.isPlaying = isPlaying;
        this.extra = extra;
    }
    @Override
    public void run(){
        // The server time is read once so the sent report and the stashed copy carry the same
        // time.
        long serverTime = controller.getServerTime();
        TuneInReport report = new TuneInReport();
        // The report's fields carry the status values: guideId holds the station id, streamId the
        // guide id, itemToken the context id, listenId the time, userName the stream URL, error
        // the playing flag and message the extra. The resend loop reads them back in this order.
        report.setGuideId(stationId);
        report.setStreamId(guideId);
        report.setItemToken(contextId);
        report.setListenId(serverTime);
        report.setUserName(streamUrl);
        report.setError(isPlaying);
        report.setMessage(extra);
        try {
            int response;
            try {
                response = controller.reportStreamStatus(stationId, guideId, contextId, serverTime, streamUrl, isPlaying, extra);
            } catch (TuneInException e) {
                e.printStackTrace();
                response = -1;
            }
            if(controller.browseManager != null){
                if(response == 0){
                    for (TuneInReport stashedReport : controller.browseManager.getStreamReports()) {
                        int result = controller.reportStreamStatus(stashedReport.getGuideId(), stashedReport.getStreamId(), stashedReport.getItemToken(), stashedReport.getListenId(), stashedReport.getUserName(), stashedReport.isError(), stashedReport.getMessage());
                        // browseManager is checked again on each pass because it is read from the
                        // controller anew each time.
                        if(controller.browseManager != null && result == 0)
                            controller.browseManager.deleteStreamReport(stashedReport);
                    }
                }else{
                    controller.browseManager.addStreamReport(report);
                }
            }
        }catch(TuneInException e){
            // An exception while resending ends the loop, and the remaining stashed reports stay
            // stored.
            e.printStackTrace();
        }
    }
}
