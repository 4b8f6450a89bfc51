/*
 * Holds the metadata of one track on top of SongMetadata and is Serializable. Equality and hashing
 * rest on the integer ID alone. Artist display names come from either the multi-artist array or
 * the single artist field. The container getters turn blank inherited or local values into an
 * empty string. Apart from the getters that compute a value, each getter returns exactly what its
 * setter last stored.
 */
package com.solrovia.playfi.sdk.tidal;

import com.solrovia.playfi.sdk.controller.SongMetadata;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Represents a TIDAL track and its metadata.
 */
public class Track extends SongMetadata implements Serializable {

    /**
     * The cover that getCover returns is taken from this album.
     */
    private Album mAlbum;

    /**
     * Single artist; getArtistName reads only this field, and getArtistsName uses it only when
     * mArtists is null or empty.
     */
    private Artist mArtist;

    /**
     * Multi-artist list; getArtistsName prefers it over mArtist whenever it has at least one
     * element.
     */
    private Artist[] mArtists;

    private String mContainerImageUrl;

    private String mCopyright;

    private String mDescription;

    private long mDuration;

    /**
     * The sole basis for equals and hashCode; no other field takes part in identity.
     */
    private int mId;

    private int mPopularity;

    private int mPosition;

    private String mPriceCode;

    private RecordLabel mRecordLabel;

    private String mSalesStartDate;

    private String mStreamStartDate;

    private String mTitle;

    private int mTrackDataCount;

    private int mTrackNumber;

    private String mUrl;

    private String mVersion;

    private int mVolumeNumber;

    private boolean mbAlbumOnly;

    private boolean mbAllowStreaming;

    private boolean mbPremiumStreamingOnly;

    private boolean mbSalesReady;

    private boolean mbStreamReady;

    /**
     * Two tracks with ID 42 but different titles are equal, and so is any subclass instance with
     * ID 42, because the check is instanceof rather than an exact class match.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        return other instanceof Track && ((Track) other).getId() == getId();
    }

    @Override
    public int hashCode() {
        // The ID itself serves as the hash, so equal tracks always share a hash code, as equals
        // requires.
        return getId();
    }

    public Album getAlbum() {
        return mAlbum;
    }

    public Artist getArtist() {
        return mArtist;
    }

    @Override
    public String getArtistName() {
        // Returns an empty string rather than null when no single artist is set, and does not fall
        // back to mArtists.
        if (mArtist != null) {
            return mArtist.getName();
        } else {
            return "";
        }
    }

    public Artist[] getArtists() {
        return mArtists;
    }

    /**
     * @return A comma separated {@link String} of all artists of this track
     */
    public String getArtistsName() {
        // Builds a list separated by ", ": artists A, B and C give "A, B, C". Every element of
        // mArtists must be non-null. An empty array falls through to mArtist, and with neither set
        // the result is "".
        StringBuilder artistNameBuilder = new StringBuilder();
        if (mArtists != null && mArtists.length > 0) {
            artistNameBuilder.append(mArtists[0].getName());
            for (int i = 1; i < mArtists.length; i++) {
                Artist artist = mArtists[i];
                artistNameBuilder.append(", ");
                artistNameBuilder.append(artist.getName());
            }
        } else if (mArtist != null) { // Fall back to the single artist
            artistNameBuilder.append(mArtist.getName());
        }
        return artistNameBuilder.toString();
    }

    @Override
    public String getContainerId() {
        // The inherited value is kept only when StringUtils.isNotBlank accepts it; otherwise an empty
        // string is returned. Container name and content type follow the same rule.
        return org.apache.commons.lang3.StringUtils.isNotBlank(super.getContainerId()) ? super.getContainerId() : "";
    }

    /**
     * Null, empty or whitespace-only values all come back as "", so callers never see null here.
     */
    public String getContainerImageUrl() {
        return org.apache.commons.lang3.StringUtils.isNotBlank(mContainerImageUrl) ? mContainerImageUrl : "";
    }

    @Override
    public String getContainerName() {
        return org.apache.commons.lang3.StringUtils.isNotBlank(super.getContainerName()) ? super.getContainerName() : "";
    }

    @Override
    public String getContentType() {
        return org.apache.commons.lang3.StringUtils.isNotBlank(super.getContentType()) ? super.getContentType() : "";
    }

    public String getCopyright() {
        return mCopyright;
    }

    /**
     * Returns "" when no album is set; otherwise the result is whatever the album's getCover
     * returns.
     */
    public String getCover() {
        return mAlbum != null ? mAlbum.getCover() : "";
    }

    public String getDescription() {
        return mDescription;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getId() {
        return mId;
    }

    public int getPopularity() {
        return mPopularity;
    }

    public int getPosition() {
        return mPosition;
    }

    public String getPriceCode() {
        return mPriceCode;
    }

    public RecordLabel getRecordLabel() {
        return mRecordLabel;
    }

    public String getSalesStartDate() {
        return mSalesStartDate;
    }

    public String getStreamStartDate() {
        return mStreamStartDate;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getTrackDataCount() {
        return mTrackDataCount;
    }

    public int getTrackNumber() {
        return mTrackNumber;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getVersion() {
        return mVersion;
    }

    public int getVolumeNumber() {
        return mVolumeNumber;
    }

    public boolean isAlbumOnly() {
        return mbAlbumOnly;
    }

    public boolean isAllowStreaming() {
        return mbAllowStreaming;
    }

    public boolean isPremiumStreamingOnly() {
        return mbPremiumStreamingOnly;
    }

    public boolean isSalesReady() {
        return mbSalesReady;
    }

    public boolean isStreamReady() {
        return mbStreamReady;
    }

    public void setAlbum(Album album) {
        this.mAlbum = album;
    }

    public void setAlbumOnly(boolean albumOnly) {
        this.mbAlbumOnly = albumOnly;
    }

    public void setAllowStreaming(boolean allowStreaming) {
        this.mbAllowStreaming = allowStreaming;
    }

    public void setArtist(Artist artist) {
        this.mArtist = artist;
    }

    /**
     * Stores the caller's array without copying it, so later changes to the array change the names
     * getArtistsName reports.
     */
    public void setArtists(Artist[] artists) {
        this.mArtists = artists;
    }

    public void setContainerImageUrl(String images) {
        this.mContainerImageUrl = images;
    }

    public void setCopyright(String copyright) {
        this.mCopyright = copyright;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    /**
     * hashCode is the ID, so changing it while the track sits in a HashSet or HashMap leaves the
     * entry under the old hash, and lookups for it fail.
     */
    public void setId(int id) {
        this.mId = id;
    }

    public void setPopularity(int popularity) {
        this.mPopularity = popularity;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public void setPremiumStreamingOnly(boolean premiumStreamingOnly) {
        this.mbPremiumStreamingOnly = premiumStreamingOnly;
    }

    public void setPriceCode(String priceCode) {
        this.mPriceCode = priceCode;
    }

    public void setRecordLabel(RecordLabel recordLabel) {
        this.mRecordLabel = recordLabel;
    }

    public void setSalesReady(boolean salesReady) {
        this.mbSalesReady = salesReady;
    }

    public void setSalesStartDate(String salesStartDate) {
        this.mSalesStartDate = salesStartDate;
    }

    public void setStreamReady(boolean streamReady) {
        this.mbStreamReady = streamReady;
    }

    public void setStreamStartDate(String streamStartDate) {
        this.mStreamStartDate = streamStartDate;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setTrackDataCount(int trackDataCount) {
        this.mTrackDataCount = trackDataCount;
    }

    public void setTrackNumber(int trackNumber) {
        this.mTrackNumber = trackNumber;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public void setVolumeNumber(int volumeNumber) {
        this.mVolumeNumber = volumeNumber;
    }

    /**
     * Lists only this class's fields: album, artist and label use their own toString, artists go
     * through Arrays.toString, and the container image URL and the inherited fields are left out.
     */
    @Override
    public String toString() {
        return "Track{"
                + "mTrackDataCount=" + mTrackDataCount
                + ", mId=" + mId
                + ", mDuration=" + mDuration
                + ", mTrackNumber=" + mTrackNumber
                + ", mVolumeNumber=" + mVolumeNumber
                + ", mPopularity=" + mPopularity
                + ", mbAllowStreaming=" + mbAllowStreaming
                + ", mbStreamReady=" + mbStreamReady
                + ", mbPremiumStreamingOnly=" + mbPremiumStreamingOnly
                + ", mbSalesReady=" + mbSalesReady
                + ", mbAlbumOnly=" + mbAlbumOnly
                + ", mTitle='" + mTitle + '\''
                + ", mStreamStartDate='" + mStreamStartDate + '\''
                + ", mVersion='" + mVersion + '\''
                + ", mCopyright='" + mCopyright + '\''
                + ", mDescription='" + mDescription + '\''
                + ", mUrl='" + mUrl + '\''
                + ", mSalesStartDate='" + mSalesStartDate + '\''
                + ", mPriceCode='" + mPriceCode + '\''
                + ", mAlbum=" + mAlbum
                + ", mArtist=" + mArtist
                + ", mArtists=" + Arrays.toString(mArtists)
                + ", mRecordLabel=" + mRecordLabel
                + '}';
    }
}
