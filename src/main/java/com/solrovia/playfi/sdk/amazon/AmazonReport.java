/*
 * Mutable holder for one playback report as AmazonLocalStore stores it. The reporting command and
 * the play-change reason are enums; the path, track position, wall-clock time, event controller
 * and delay are strings. AmazonLocalStore writes the enums as their codes and reads them back with
 * fromCode. It matches stored rows on all seven values, so every field counts toward identity,
 * although no equals is defined here.
 */
package com.solrovia.playfi.sdk.amazon;

class AmazonReport {
    private String path;
    private TransportCommand reportingEnum;
    private PlayChangeReason playbackReason;
    private String trackPosition;
    private String wallClockTime;
    private String playbackEventController;
    private String playbackDelay;

    /**
     * Every field starts null. AmazonLocalStore.saveReport refuses the report while any of the
     * seven is still null.
     */
    public AmazonReport() {
    }


    public void setPlaybackReason(PlayChangeReason playbackReason) {
        this.playbackReason = playbackReason;
    }

    public String getPlaybackDelay() {
        return playbackDelay;
    }

    public String getPlaybackEventController() {
        return playbackEventController;
    }

    public PlayChangeReason getPlaybackReason() {
        return playbackReason;
    }

    public TransportCommand getReportingEnum() {
        return reportingEnum;
    }

    public String getTrackPosition() {
        return trackPosition;
    }

    public String getWallClockTime() {
        return wallClockTime;
    }

    /**
     * The labels carry an m prefix that the field names lack; null fields print as null.
     */
    @Override
    public String toString() {
        return "AmazonReport{" +
                "mPath='" + path + '\'' +
                ", mReportingEnum=" + reportingEnum +
                ", mPlaybackReason=" + playbackReason +
                ", mTrackPosition='" + trackPosition + '\'' +
                ", mWallClockTime='" + wallClockTime + '\'' +
                ", mPlaybackEventController='" + playbackEventController + '\'' +
                ", mPlaybackDelay='" + playbackDelay + '\'' +
                '}';
    }

    public void setReportingEnum(TransportCommand reportingEnum) {
        this.reportingEnum = reportingEnum;
    }

    public void setPlaybackDelay(String playbackDelay) {
        this.playbackDelay = playbackDelay;
    }

    public void setPlaybackEventController(String playbackEventController) {
        this.playbackEventController = playbackEventController;
    }

    public void setTrackPosition(String trackPosition) {
        this.trackPosition = trackPosition;
    }

    public void setWallClockTime(String wallClockTime) {
        this.wallClockTime = wallClockTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
