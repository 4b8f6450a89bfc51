/*
 * Carries one playback event in memory between the player and RhapsodyReportStore, which writes
 * every field to a table row and rebuilds reports from rows through the setters. Every value
 * except the reporting type is held as a string. Overloads convert bitrate and duration from
 * numbers, so stored and queried values are compared as text.
 */
package com.solrovia.playfi.sdk.rhapsody;

class RhapsodyReport {
    /**
     * Stored as its ordinal and restored through PlayEvent.fromIndex, so reordering the PlayEvent
     * constants changes how rows that already exist read back.
     */
    private RhapsodyConstants.PlayEvent reportingType;
    private String userId;
    private String trackId;
    private String tierCode;
    /**
     * Starts as the empty string, so a report whose duration is never set still satisfies the
     * not-null duration column.
     */
    private String duration = "";
    private String date;
    private String format;
    private String bitrate;
    private String sourceId;

    public RhapsodyReport() {
    }

    public void setReportingType(RhapsodyConstants.PlayEvent reportingType) {
        this.reportingType = reportingType;
    }

    public String getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public String getFormat() {
        return format;
    }

    public RhapsodyConstants.PlayEvent getReportingType() {
        return reportingType;
    }

    public void setTierCode(String tierCode) {
        this.tierCode = tierCode;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // Duration is not included in this text.
        return "RhapsodyReport{" +
                "mReportingEnum=" + reportingType +
                ", mUserId='" + userId + '\'' +
                ", mTrackId='" + trackId + '\'' +
                ", mTierCode='" + tierCode + '\'' +
                ", mDate='" + date + '\'' +
                ", mFormat='" + format + '\'' +
                ", mBitrate='" + bitrate + '\'' +
                ", mSourceId='" + sourceId + '\'' +
                '}';
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Example: setBitrate(320) stores "320", the same text setBitrate("320") stores, so both forms
     * match the same row in the store's duplicate check.
     */
    public void setBitrate(int bitrate) {
        this.bitrate = String.valueOf(bitrate);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Example: setDuration(180000L) stores "180000".
     */
    public void setDuration(long duration) {
        this.duration = String.valueOf(duration);
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setSourceId(String sourceId) {
        // Null is turned into "", so after this setter runs, saveReport matches the source with "=
        // ?" rather than IS NULL.
        this.sourceId = sourceId == null ? "" : sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getTierCode() {
        return tierCode;
    }

    public String getTrackId() {
        return trackId;
    }
}
