/*
 * Holds one playback event for a consumption report: which event happened, what caused it, the
 * audio output, two time strings, the kind of content and a consumption info string. The fields
 * are independent and start null. EventDataSet keeps a list of these for events that have not been
 * reported yet.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * One playback event of a media consumption report.
 */
public class EventInfo implements Serializable {
    /**
     * ConsumeEvent and ConsumeEventAction are sent by ordinal, so reordering those enum constants
     * changes what this event reports.
     */
    private ConsumeEvent mConsumeEvent;
    private ConsumeEventAction mConsumeEventAction;
    private AudioOutput mAudioOutput;
    private String mConsumeDateTime;
    private String mConsumeStreamDateTime;
    /**
     * ContentType gives its own number (-1, 0 or 1) through getValue rather than its ordinal. A
     * null here means no type was set, which is not the same as NONE_CONTENT_TYPE.
     */
    private ContentType mContentType;
    private String mConsumptionInfo;

    public EventInfo() {
    }

    public ConsumeEvent getConsumeEvent() {
        return mConsumeEvent;
    }

    public ConsumeEventAction getConsumeEventAction() {
        return mConsumeEventAction;
    }

    public AudioOutput getAudioOutput() {
        return mAudioOutput;
    }

    public String getConsumeDateTime() {
        return mConsumeDateTime;
    }

    public String getConsumeStreamDateTime() {
        return mConsumeStreamDateTime;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public String getConsumptionInfo() {
        return mConsumptionInfo;
    }

    public void setConsumeEvent(ConsumeEvent consumeEvent) {
        this.mConsumeEvent = consumeEvent;
    }

    public void setConsumeEventAction(ConsumeEventAction consumeEventAction) {
        this.mConsumeEventAction = consumeEventAction;
    }

    public void setAudioOutput(AudioOutput audioOutput) {
        this.mAudioOutput = audioOutput;
    }

    public void setConsumeDateTime(String consumeDateTime) {
        this.mConsumeDateTime = consumeDateTime;
    }

    public void setConsumeStreamDateTime(String consumeStreamDateTime) {
        this.mConsumeStreamDateTime = consumeStreamDateTime;
    }

    public void setContentType(ContentType contentType) {
        this.mContentType = contentType;
    }

    public void setConsumptionInfo(String consumptionInfo) {
        this.mConsumptionInfo = consumptionInfo;
    }
}
