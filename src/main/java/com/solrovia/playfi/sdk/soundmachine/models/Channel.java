/*
 * Holds one record of thirteen string values behind plain getters and setters with no validation
 * or conversion, so any field may be null or hold whatever text the caller stored. It implements
 * Serializable with a fixed version id, so instances can be written and read back with Java
 * serialization. toString renders every field in declaration order for logging.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import java.io.Serializable;

public class Channel implements Serializable {

    /**
     * Fixed serialization id that Java serialization checks on read; changing it makes previously
     * serialized Channel objects fail to load with InvalidClassException, while keeping it lets
     * compatible field changes still load.
     */
    private static final long serialVersionUID = 6449319840882479206L;

    /**
     * Every field is a String, including the order and id values, so callers needing numbers must
     * parse them and handle null themselves; nothing here converts or checks them.
     */
    private String mUpbeat;
    private String mMellow;
    private String mFull;
    private String mDescription;
    private String mName;
    private String mOrder;
    private String mEnd;
    private String mStart;
    private String mDays;
    private String mMix;
    private String mChannelId;
    private String mMixId;
    private String mId;

    public String getUpbeat(){ return mUpbeat; }
    public String getMellow(){ return mMellow; }
    public String getFull(){ return mFull; }
    public String getDescription(){ return mDescription; }
    public String getName(){ return mName; }
    public String getOrder(){ return mOrder; }
    public String getEnd(){ return mEnd; }
    public String getStart(){ return mStart; }
    public String getDays(){ return mDays; }
    public String getMix(){ return mMix; }
    public String getChannelId(){ return mChannelId; }
    public String getMixId(){ return mMixId; }
    public String getId(){ return mId; }

    public void setUpbeat(String upbeat) { mUpbeat = upbeat; }
    public void setMellow(String mellow) { mMellow = mellow; }
    public void setFull(String full) { mFull = full; }
    public void setDescription(String description) { mDescription = description; }
    public void setName(String name) { mName = name; }
    public void setOrder(String order) { mOrder = order; }
    public void setEnd(String end) { mEnd = end; }
    public void setStart(String start) { mStart = start; }
    public void setDays(String days) { mDays = days; }
    public void setMix(String mix) { mMix = mix; }
    public void setChannelId(String channelId) { mChannelId = channelId; }
    public void setMixId(String mixId) { mMixId = mixId; }
    public void setId(String id) { mId = id; }

    @Override
    public String toString() {
        // Unset fields print as the text null inside the quotes, for example mName='null', because
        // string concatenation turns a null reference into that text; an empty string instead
        // prints as mName=''.
        return "Channel{" +
                "mUpbeat='" + mUpbeat + '\'' +
                ", mMellow='" + mMellow + '\'' +
                ", mFull='" + mFull + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mName='" + mName + '\'' +
                ", mOrder='" + mOrder + '\'' +
                ", mEnd='" + mEnd + '\'' +
                ", mStart='" + mStart + '\'' +
                ", mDays='" + mDays + '\'' +
                ", mMix='" + mMix + '\'' +
                ", mChannelId='" + mChannelId + '\'' +
                ", mMixId='" + mMixId + '\'' +
                ", mId='" + mId + '\'' +
                '}';
    }

    /**
     * Static accessor for the serialization constant; it returns the same value for every instance
     * and reads no instance state.
     */
    public static long getSerialVersionUID() { return serialVersionUID; }
}
