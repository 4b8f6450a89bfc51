package com.solrovia.playfi.sdk.siriusxm.models;

import java.util.ArrayList;

/**
 * Playback events of one user that could not be reported yet; a row of event_dataset_table, where
 * the event list is stored as JSON. An event id of 0 lets the database assign one.
 */
public class EventDataSet {
    private int mEventId;
    private String mUserName;
    private ArrayList<EventInfo> mEventInfoList;

    public EventDataSet(String userName, ArrayList<EventInfo> eventInfoList) {
        this.mUserName = userName;
        this.mEventInfoList = eventInfoList;
    }

    public int getEventId() {
        return mEventId;
    }

    public String getUserName() {
        return mUserName;
    }

    public ArrayList<EventInfo> getEventInfoList() {
        return mEventInfoList;
    }

    public void setEventId(int eventId) {
        this.mEventId = eventId;
    }
}
