package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Describes a iHeart Track Meta Data Model
 *
 */
public class TrackMetaData extends UserTrack implements Serializable {
    /**
     * Changing this value makes previously serialized track metadata fail to deserialize.
     */
    private static final long serialVersionUID = -6747074714752634778L;
    /**
     * The numeric IDs read as 0 until set.
     */
    private int mId;
    private String mTitle;
    private String mImageUrl;
    private String mAlbumName;
    private int mLyricsId;

    /**
     * Get the name of the album of the track
     *
     * @return String album name
     */
    public String getAlbumName() {
        return mAlbumName;
    }

    /**
     * Get the Track MetaData ID
     *
     * @return integer value of the ID
     */
    public int getId() {
        return mId;
    }

    /**
     * Get the image URL
     *
     * @return String value of the URL
     */
    public String getImageUrl() {
        // Unlike StreamingUrlInfo.getImageUrl, this returns null when unset.
        return mImageUrl;
    }

    /**
     * Get the Track Lyric ID
     *
     * @return integer value of the Lyric ID
     */
    public int getLyricsId() {
        return mLyricsId;
    }

    /**
     * Get the name of the title
     *
     * @return String title name
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Set the name of the album of the track
     *
     * @param albumName String album name
     */
    public void setAlbumName(String albumName) {
        mAlbumName = albumName;
    }

    /**
     * Set the Track MetaData ID
     *
     * @param id integer value of the ID
     */
    public void setId(int id) {
        mId = id;
    }

    /**
     * Set the image URL
     *
     * @param imageUrl String value of the URL
     */
    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    /**
     * Set the Track Lyric ID
     *
     * @param lyricsId integer value of the Lyric ID
     */
    public void setLyricsId(int lyricsId) {
        mLyricsId = lyricsId;
    }

    /**
     * Set the name of the title
     *
     * @param title String title name
     */
    public void setTitle(String title) {
        mTitle = title;
    }


    @Override
    public String toString() {
        // Only this class's fields are printed. Nothing inherited from UserTrack appears, since
        // super.toString() is not called.
        return "TrackMetaData{" +
                "mId=" + mId +
                ", mTitle='" + mTitle + '\'' +
                ", mImageUrl='" + mImageUrl + '\'' +
                ", mAlbumName='" + mAlbumName + '\'' +
                ", mLyricsId=" + mLyricsId +
                '}';
    }
}
