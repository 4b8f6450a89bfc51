package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Describes an iHeart Radio Streaming Url Information
 * <p>
 * Features:
 * <p>
 * Duration
 * <p>
 * Errors
 * <p>
 * ImageUrl
 * <p>
 * ItemsCount
 * <p>
 * OwnerId
 * <p>
 * PlayListId
 * <p>
 * PlayListName
 * <p>
 * ReportingKey
 * <p>
 * StreamItems
 * <p>
 * StreamSkips
 */
public class StreamingUrlInfo implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 8451731585266617655L;
    /**
     * Starts at 0 and only grows through setDuration, which adds to it rather than replacing it.
     */
    private int mDuration;
    private int mItemsCount;
    /**
     * This is null after the no-argument constructor and an empty array after the five-argument
     * one. It holds the array reference it was given.
     */
    private StreamItems[] mStreamItems;
    private Error[] mErrors;
    private StreamingSkips mStreamSkips;
    private String mPlaylistName;
    private String mPlaylistId;
    private String mReportingKey;
    private String mImageUrl;
    private long mOwnerId;

    /**
     * Basic constructor
     */
    public StreamingUrlInfo() {

    }

    /**
     * Constructor
     *
     * @param playlistId   - custom radio ID
     * @param playlistName - name of custom radio
     * @param imageUrl     - URL source path to image of custom radio
     * @param ownerId      - user ID
     * @param reportingKey - reporting key, provide this value when reporting play events
     */
    public StreamingUrlInfo(final String playlistId, final String playlistName, final String imageUrl, final long ownerId, final String reportingKey) {
        mPlaylistId = playlistId;
        mPlaylistName = playlistName;
        mImageUrl = imageUrl;
        mOwnerId = ownerId;
        // Creating empty skips and an empty item array here means getStreamSkips and
        // getStreamItems return non-null for this constructor. The no-argument constructor leaves
        // both null.
        mStreamSkips = new StreamingSkips();
        mStreamItems = new StreamItems[0];
        mReportingKey = reportingKey;
    }

    /**
     * Append total number of items in the UrlInfosObject
     *
     * @param count items count to append
     */
    public void appendItemCount(int count) {
        // This adds to the current count with no overflow check. Use setItemsCount to replace the
        // count instead.
        mItemsCount += count;
    }

    /**
     * Append a list of StreamItems to the existing list.
     *
     * @param streamItems - array of stream items
     */
    public void appendStreamItems(StreamItems[] streamItems) {
        // When nothing is stored yet, the incoming array is adopted as given. That includes null
        // or an empty array, and the caller's array itself is kept.
        if (mStreamItems == null || mStreamItems.length <= 0) {
            mStreamItems = streamItems;
        } else {
            // Appending a null or empty array to a non-empty list leaves the list unchanged.
            if (streamItems != null && streamItems.length > 0) {
                // This line runs only when both the stored array and the incoming array hold at
                // least one item.
                mStreamItems = (StreamItems[]) org.apache.commons.lang3.ArrayUtils.addAll(mStreamItems, streamItems);
            }
        }
    }

    /**
     * Get the duration of the StreamingUrlInfo object
     *
     * @return integer value of the duration
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * Get the errors in the StreamingUrlInfo object
     *
     * @return {@link Error} object containing list of errors
     */
    public Error[] getErrors() {
        return mErrors;
    }

    /**
     * Get the URL source path to image of custom radio
     *
     * @return String object of the image url
     */
    public String getImageUrl() {
        // A null image URL is reported as an empty string. The other string getters in this class
        // return null as stored.
        return mImageUrl == null ? "" : mImageUrl;
    }

    /**
     * Get the Items Count
     *
     * @return integer value of the Items Count
     */
    public int getItemsCount() {
        return mItemsCount;
    }

    /**
     * Get the customer user ID
     *
     * @return long value of the Customer User ID
     */
    public long getOwnerId() {
        return mOwnerId;
    }

    /**
     * Get the custom radio ID
     *
     * @return String value of the custom radio ID
     */
    public String getPlaylistId() {
        return mPlaylistId;
    }

    /**
     * Get the name of the custom radio
     *
     * @return String value of the custom radio name
     */
    public String getPlaylistName() {
        return mPlaylistName;
    }

    /**
     * Get the reporting key that can be provided when reporting play events
     *
     * @return String value of the the reporting key
     */
    public String getReportingKey() {
        return mReportingKey;
    }

    /**
     * Get the stream item IDs for the stream items.
     *
     * @return List of stream item IDs
     */
    public int[] getStreamItemIds() {
        // This returns null, not an empty array, when there are no items, so callers must
        // null-check. Entry i is the content ID of getStreamItems()[i].
        if (getStreamItems() != null && getStreamItems().length > 0) {
            int[] itemIds = new int[getStreamItems().length];
            if (getStreamItems() != null) {
                for (int i = 0; i < getStreamItems().length; i++) {
                    itemIds[i] = getStreamItems()[i].getItemContentId();
                }
            }
            return itemIds;
        }
        return null;
    }

    /**
     * Get the unique stream item Ids for stream items.
     *
     * @return List of unique stream item IDs
     */
    public String[] getStreamItemUniqueIds() {
        // Like getStreamItemIds, this returns null for a null or empty item array. Position i
        // matches getStreamItems()[i].
        if (getStreamItems() != null && getStreamItems().length > 0) {
            String[] itemUniqueIds = new String[getStreamItems().length];
            if (getStreamItems() != null) {
                for (int i = 0; i < getStreamItems().length; i++) {
                    itemUniqueIds[i] = getStreamItems()[i].getUniqueContentId();
                }
            }
            return itemUniqueIds;
        }
        return null;
    }

    /**
     * Get all the stream items in the StreamingUrlInfo object
     *
     * @return Array of {@link StreamItems} object
     */
    public com.solrovia.playfi.sdk.iheartradio.StreamItems[] getStreamItems() {
        return mStreamItems;
    }

    /**
     * Get the StreamSkips object contained within this object
     *
     * @return {@link StreamingSkips} object
     */
    public StreamingSkips getStreamSkips() {
        return mStreamSkips;
    }

    /**
     * Add to the duration of the StreamingUrlInfo object
     *
     * @param duration integer value to add to the duration
     */
    public void setDuration(int duration) {
        // Despite the name, this accumulates. Calling it with 30 and then 45 leaves a duration of
        // 75.
        mDuration += duration;
    }

    /**
     * Set the errors in the StreamingUrlInfo object
     *
     * @param errors {@link Error} object containing list of errors
     */
    public void setErrors(Error[] errors) {
        mErrors = errors;
    }

    /**
     * Set the URL source path to image of custom radio
     *
     * @param imageUrl String object of the image url
     */
    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    /**
     * Set the Items Count
     *
     * @param itemsCount integer value of the Items Count
     */
    public void setItemsCount(int itemsCount) {
        // This overwrites any total built up through appendItemCount.
        mItemsCount = itemsCount;
    }

    /**
     * Set the customer user ID
     *
     * @param ownerId long value of the Customer User ID
     */
    public void setOwnerId(long ownerId) {
        mOwnerId = ownerId;
    }

    /**
     * Set the custom radio ID
     *
     * @param playlistId String value of the custom radio ID
     */
    public void setPlaylistId(String playlistId) {
        mPlaylistId = playlistId;
    }

    /**
     * Set the name of the custom radio
     *
     * @param playlistName String value of the custom radio name
     */
    public void setPlaylistName(String playlistName) {
        mPlaylistName = playlistName;
    }

    /**
     * Set the reporting key that can be provided when reporting play events
     *
     * @param reportingKey String value of the the reporting key
     */
    public void setReportingKey(String reportingKey) {
        mReportingKey = reportingKey;
    }

    /**
     * Set the array object of all the StreamItems in the StreamingUrlInfo object
     *
     * @param streamItems {@link StreamItems} object
     */
    public void setStreamItems(StreamItems[] streamItems) {
        // This replaces the list outright with the given reference. Passing null makes both ID
        // getters return null.
        mStreamItems = streamItems;
    }

    /**
     * Set the StreamSkips object contained within this object
     *
     * @param streamSkips {@link StreamingSkips} object
     */
    public void setStreamSkips(StreamingSkips streamSkips) {
        mStreamSkips = streamSkips;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null arrays as "null", so this never throws on unset fields.
        return "StreamingUrlInfo{" +
                "mDuration=" + mDuration +
                ", mItemsCount=" + mItemsCount +
                ", mStreamItems=" + Arrays.toString(mStreamItems) +
                ", mErrors=" + Arrays.toString(mErrors) +
                ", mStreamSkips=" + mStreamSkips +
                ", mPlaylistName='" + mPlaylistName + '\'' +
                ", mPlaylistId='" + mPlaylistId + '\'' +
                ", mReportingKey='" + mReportingKey + '\'' +
                ", mImageUrl='" + mImageUrl + '\'' +
                ", mOwnerId=" + mOwnerId +
                '}';
    }
}
