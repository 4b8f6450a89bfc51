/*
 * Holds one stream entry: a content type, its ItemContent, a stream URL and a report payload, each
 * set through a plain setter. Two getters read through the nested ItemContent and fall back to
 * defaults when it is absent.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

public class StreamItems implements Serializable {
    private String mContentType;
    private ItemContent mItemContent;
    private String mStreamUrl;
    private String mReportPayload;

    private static final long serialVersionUID = 3377001666968570172L;
 
    public String getContentType() {
        return mContentType;
    }

    public ItemContent getItemContent() {
        return mItemContent;
    }

    /**
     * Returns 0 both when mItemContent is null and when its id is 0, so callers cannot tell those
     * two cases apart.
     */
    public int getItemContentId(){
        if (mItemContent != null && mItemContent.getId() != 0){
            return mItemContent.getId();
        }
        return 0;
    }

    public String getReportPayload() {
        return mReportPayload;
    }

    public String getStreamUrl() {
        return mStreamUrl;
    }

    /**
     * Falls back to an empty string when either mItemContent or its unique id is null, so a null
     * at either level becomes an empty string.
     */
    public String getUniqueContentId(){
        if (mItemContent != null && mItemContent.getUniqueId() != null){
            return mItemContent.getUniqueId();
        }
        return "";
    }

    public void setContentType(String mContentType) {
        this.mContentType = mContentType;
    }

    public void setItemContent(ItemContent mItemContent) {
        this.mItemContent = mItemContent;
    }

    public void setReportPayload(String mReportPayload) {
        this.mReportPayload = mReportPayload;
    }

    public void setStreamUrl(String mStreamUrl) {
        this.mStreamUrl = mStreamUrl;
    }

    @Override
    public String toString() {
        return "StreamItems{" +
                "mContentType='" + mContentType + '\'' +
                ", mItemContent=" + mItemContent +
                ", mStreamUrl='" + mStreamUrl + '\'' +
                ", mReportPayload='" + mReportPayload + '\'' +
                '}';
    }
}
