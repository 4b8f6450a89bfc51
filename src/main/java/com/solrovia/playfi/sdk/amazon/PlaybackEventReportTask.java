/*
 * Builds a playback report for the now-playing track, saves it through the library service, sends
 * it, and on success resends every other stored report. The position sent depends on the reason
 * and event codes, and the collector URL is made to end in a slash. A server error deletes the
 * report, waits up to five seconds for the zone to report shuffling, and shows the error brief
 * when the zone plays Amazon content. It then posts the error. When cleanup is set, the manager's
 * session is cleared at the end, even when the report was not sent or an AmazonException was
 * caught.
 */
package com.solrovia.playfi.sdk.amazon;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * Runnable that reports a playback event to Amazon and then resends the reports that are still stored.
 */
class PlaybackEventReportTask implements Runnable {
    final private AmazonMusicManager amazonMusicManager;
    /**
     * Event code, sent as is and mapped with TransportCommand.fromCode for the stored copy.
     */
    final private int eventType;
    final private int reasonCode;
    /**
     * Must be non-empty, since its last character is read below.
     */
    final private String playbackEventCollector;
    /**
     * When true, clearSession runs at the end of run.
     */
    final private boolean cleanup;
    /**
     * Used only for reason codes 5 and 10.
     */
    final private long seekTimeInMillSec;

    PlaybackEventReportTask(AmazonMusicManager amazonMusicManager, int eventType, int reasonCode, String playbackEventCollector, boolean cleanup, long seekTimeInMillSec) {
        this.amazonMusicManager = amazonMusicManager;
        this.eventType = eventType;
        this.reasonCode = reasonCode;
        this.playbackEventCollector = playbackEventCollector;
        this.cleanup = cleanup;
        this.seekTimeInMillSec = seekTimeInMillSec;
    }

    @Override
    public void run() {
        AmazonLogger.logDebug("sdk.amazon", "playbackEventReporting() called with: eventType = [" + eventType + "], reasonCode = [" + reasonCode + "], playbackEventCollector = [" + playbackEventCollector + "], cleanup = [" + cleanup + "], seekTimeInMillSec = [" + seekTimeInMillSec + "]");

        try {
            if (false) {
                throw (AmazonException) null;
            }

            // For seek reasons use the passed in seek time, else take the track's position (seconds) and convert it to milliseconds
            long trackPositionLong = 0;

            // Seek reasons are checked first and win over any event type; e.g. event 1 with reason
            // 10 and a seek time of 42000 sends "42000".
            if (reasonCode == 5 || reasonCode == 10) {
                trackPositionLong = seekTimeInMillSec;
            } else if (eventType == 1 && reasonCode == 7) {
                // Event 1 with reason 7 takes the player state value times 1000 instead of the
                // stored position.
                trackPositionLong = PlayerManager.getInstance().getState(amazonMusicManager.zone) * 1000;
            } else if (eventType == 1 || eventType == 0 && (reasonCode == 6 || reasonCode == 17)) {
                trackPositionLong = amazonMusicManager.playbackPosition;
                trackPositionLong *= 1000;
            }


            // Without a now-playing path there is nothing to report against, so only a debug line
            // is logged and nothing is stored or sent.
            if (amazonMusicManager.nowPlaying != null && amazonMusicManager.nowPlaying.getTrackDefinition() != null
                    && amazonMusicManager.nowPlaying.getTrackDefinition().getPath() != null) {
                String trackPosition = String.valueOf(trackPositionLong);
                String nowPlayingBrowsePath = amazonMusicManager.nowPlaying.getTrackDefinition().getPath();
                //Appending "/" to playbackeventcontroller if url does not have that
                String charInLastPosition = playbackEventCollector.substring(playbackEventCollector.length() - 1);
                String eventCollectorUrl = playbackEventCollector;
                if (!charInLastPosition.equals("/")) {
                    eventCollectorUrl = playbackEventCollector + "/";
                }

                String dateTimetamp = amazonMusicManager.getCurrentTimestamp();
                AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON PATH FOR REPORTING = " + nowPlayingBrowsePath + " playbackEventCollector = " + eventCollectorUrl + " playbackDelay = 1800 EVENT TYPE = " + eventType + " REASON CODE = " + reasonCode);
                AmazonReport amazonReport = new AmazonReport();
                amazonReport.setReportingEnum(TransportCommand.fromCode(eventType));
                amazonReport.setPlaybackReason(PlayChangeReason.fromCode(reasonCode));
                amazonReport.setTrackPosition(trackPosition);
                amazonReport.setWallClockTime(dateTimetamp); //set the wallclock time at the time the event occurs
                amazonReport.setPath(nowPlayingBrowsePath);
                // The stored copy keeps the collector string as passed, without the added slash,
                // and resends below use this stored value.
                amazonReport.setPlaybackEventController(playbackEventCollector);
                // The delay "1800" is the same for every report and matches the value sent now.
                amazonReport.setPlaybackDelay("1800");

                AmazonLogger.logDebug("sdk.amazon", "AmazonReport : " + amazonReport);

                //Save report to DB
                boolean saved = false;

                // Without a library service, saved stays false and the event is neither stored nor
                // sent.
                if (amazonMusicManager.libraryService != null) {
                    saved = amazonMusicManager.libraryService.saveReport(amazonReport);
                }
                //sending the report
                if (saved) {
                    // The response is kept on the manager, and the branches below read it from
                    // there.
                    amazonMusicManager.playbackEventReport = amazonMusicManager.sdkBridge.reportPlaybackEvent(eventType, trackPosition, dateTimetamp, reasonCode, nowPlayingBrowsePath, eventCollectorUrl, "1800");

                    AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON  mPlaybackEventReport ERROR obj = " + (amazonMusicManager.playbackEventReport == null ? null : amazonMusicManager.playbackEventReport.getServerError()));

                    // Only a non-null report with a true response counts as success; a null report
                    // or a false response falls to the failure log and leaves the stored copy for
                    // a later resend.
                    if (amazonMusicManager.playbackEventReport == null || amazonMusicManager.playbackEventReport.getServerError() == null) {
                        if (amazonMusicManager.playbackEventReport != null && amazonMusicManager.playbackEventReport.getResponse()) {
                            AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON  playbackEventReporting is SUCCESSFUL");

                            //Remove report from DB
                            amazonMusicManager.libraryService.deleteReport(amazonReport);

                            //Check if there are more reports left to send
                            for (AmazonReport report : amazonMusicManager.libraryService.getReports()) {
                                // An AmazonException on a resend deletes that report so it is not
                                // tried again.
                                try {
                                    if (false) {
                                        throw (AmazonException) null;
                                    }
                                    // Each stored report is resent with its own stored fields; an
                                    // empty stored wall-clock time is replaced by this event's
                                    // timestamp.
                                    PlaybackEventReport newPlaybackEventReport = amazonMusicManager.sdkBridge.reportPlaybackEvent(report.getReportingEnum().getCode(), report.getTrackPosition(), report.getWallClockTime().equals("") ? dateTimetamp : report.getWallClockTime(), report.getPlaybackReason().getCode(), report.getPath(), report.getPlaybackEventController(), report.getPlaybackDelay());
                                    // A null or false response keeps the report for the next
                                    // successful send.
                                    if (newPlaybackEventReport != null && newPlaybackEventReport.getResponse()) {

                                        //Remove report from DB
                                        amazonMusicManager.libraryService.deleteReport(report);
                                    }
                                } catch (AmazonException e) {
                                    //Remove report from DB
                                    amazonMusicManager.libraryService.deleteReport(report);
                                }
                            }

                        } else {
                            // The saved report stays stored and is resent the next time a report
                            // succeeds.
                            AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON  playbackEventReporting FAILED ");
                        }
                    } else {
                        //Remove report from DB & post an error to the registered observer
                        amazonMusicManager.libraryService.deleteReport(amazonReport);

                        // Passing the generic brief message of the server error
                        String errorBrief = amazonMusicManager.playbackEventReport.getServerError().getBrief();
                        AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON  playbackEventReporting FAILED ERROR CODE = " + amazonMusicManager.playbackEventReport.getServerError().getErrorCode() + "ERROR MESSAGE =" + amazonMusicManager.playbackEventReport.getServerError().getErrorString());

                        ZoneId zoneId = amazonMusicManager.getZone();
                        // The brief is shown only when the zone's source is Amazon radio or track;
                        // the error is posted in either case.
                        if ((MediaSourceType.AMAZON_RADIO == PlayerManager.getInstance().getSourceKind(zoneId)) || (MediaSourceType.AMAZON_TRACK == PlayerManager.getInstance().getSourceKind(zoneId))) {

                            // Wait at most 5 tries before handing the error brief to the player
                            while (!PlayerManager.getInstance().isShuffling(zoneId) && amazonMusicManager.flagValue < 5) {
                                // Waits for at most five one-second sleeps for the zone to report
                                // shuffling. flagValue counts the tries, and an interrupt ends the
                                // wait.
                                try {
                                    Thread.sleep(1000); // 1 second
                                    amazonMusicManager.flagValue++;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    // Restores the interrupt flag before leaving the wait, so code
                                    // further up the thread can still see it.
                                    Thread.currentThread().interrupt();
                                    break;
                                }
                            }
                            // flagValue lives on the manager and is reset here so the next server
                            // error gets its own five tries; e.g. five failed checks take about
                            // five seconds.
                            amazonMusicManager.flagValue = 0;
                            PlayerManager.getInstance().setSourceInfo(errorBrief, zoneId);
                        }
                        // Posted after any wait, against the manager's current zone.
                        ErrorManager.getInstance().postError(amazonMusicManager.playbackEventReport.getServerError(), amazonMusicManager.getZone());
                    }
                }
            } else {
                AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON  Ahhh mNowPlayingBrowsePath is NULL, how will i report this event to reporting ?? ");
            }
        } catch (AmazonException e) {
            e.printStackTrace();
        }
        // Reached after the reporting path, including when an AmazonException was caught.
        if (cleanup) {
            AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON cleanUp() native after stop event reporting");
            amazonMusicManager.clearSession();
        }
    }

}
