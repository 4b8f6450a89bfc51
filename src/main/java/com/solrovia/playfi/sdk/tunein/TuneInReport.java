package com.solrovia.playfi.sdk.tunein;

/**
 * This class holds the stream reporting information for a station.
 */
class TuneInReport {

    /**
     * Fields line up in order with TuneInDatabaseHelper.REPORT_COLUMNS. Every string column there
     * is declared not null, so all string fields need values before a report is inserted.
     */
    private String mGuideId;  //station guide id.
    private String mStreamId;//stream id
    private String mItemToken;//item token.
    /**
     * Held as a long, though the listen_id column is declared text.
     */
    private long mListenId;//listen id.
    private String mUserName;//user name.
    /**
     * Stored in the integer column error.
     */
    private boolean mbError;//whether the report is for an error.
    private String mMessage;//error message.

    public String getGuideId() {
        return mGuideId;
    }

    public String getItemToken() {
        return mItemToken;
    }

    public long getListenId() {
        return mListenId;
    }

    public void setStreamId(String mStreamId) {
        this.mStreamId = mStreamId;
    }

    public String getStreamId() {
        return mStreamId;
    }

    public String getUserName() {
        return mUserName;
    }

    public boolean isError() {
        return mbError;
    }

    /**
     * Includes every field; unset strings print as "null".
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TuneInReport{");
        sb.append("mGuideId='").append(mGuideId).append('\'');
        sb.append(", mStreamId='").append(mStreamId).append('\'');
        sb.append(", mItemToken='").append(mItemToken).append('\'');
        sb.append(", mListenId=").append(mListenId);
        sb.append(", mUserName='").append(mUserName).append('\'');
        sb.append(", mbError=").append(mbError);
        sb.append(", mMessage='").append(mMessage).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * setter method to set the station guide id.
     *
     * @param guideId the station guide id.
     */
    public void setGuideId(String guideId) {
        mGuideId = guideId;
    }

    /**
     * setter method to set the item token.
     *
     * @param itemToken the item token.
     */
    public void setItemToken(String itemToken) {
        mItemToken = itemToken;
    }

    /**
     * setter method to set the error message details.
     *
     * @param message the error message details.
    */
    public void setMessage(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * setter method to set the user name.
     *
     * @param userName the user name.
     */
    public void setUserName(String userName) {
        mUserName = userName;
    }

    /**
     * setter method to set the listen id.
     *
     * @param listenId the listen id.
     */
    public void setListenId(long listenId) {
        mListenId = listenId;
    }

    /**
     * setter method to set the error flag.
     *
     * @param error boolean indicate if the report is for error.
     */
    public void setError(boolean error) {
        mbError = error;
    }

}
