/*
 * Mutable Serializable bean describing one album: counts, an id and duration, many text fields,
 * availability flags, a record label and artists. Apart from plain getters and setters it offers
 * two derived readers. getArtistName reads only the single artist and falls back to an empty
 * string. getArtistsName joins the artist array and falls back to the single artist. Numeric
 * fields start at 0 and flags at false until set, so a default value cannot be told apart from one
 * that was explicitly stored. toString dumps all fields, expanding the artist array element by
 * element.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;
import java.util.Arrays;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure;
 * adding, removing or retyping members changes it and prevents reading previously stored Album
 * objects. Serializing an Album also requires any Artist and RecordLabel values it holds to be
 * serializable.
 */
public class Album implements Serializable {

    private int mAlbumDataCount;
    private int mNumberOfTracks;
    private int mNumberOfVolumes;
    private int mPartialNumberOfTracks;
    private long mId;
    private long mDuration;
    private String mTitle;
    private String mPriceCode;
    private String mCover;
    private String mStreamStartDate;
    private String mReleaseDate;
    private String mCopyright;
    private String mType;
    private String mVersion;
    private String mUrl;
    private String mReleaseYear;
    private String mAlbumCover;
    private String mGenre;
    private String mSalesStartDate;
    private boolean mbStreamReady;
    private boolean mbAllowStreaming;
    private boolean mbPremiumStreamingOnly;
    private boolean mbSalesReady;
    private boolean mbAlbumOnly;
    private boolean mbTrackOnly;
    private RecordLabel mRecordLabel;
    private Artist mArtist;
    /**
     * Kept apart from mArtist; neither setter updates the other field, and getArtistsName prefers
     * this array whenever it has elements.
     */
    private Artist[] mArtists;

    public String getAlbumCover() {
        return mAlbumCover;
    }

    public int getAlbumDataCount() {
        return mAlbumDataCount;
    }

    public Artist getArtist() {
        return mArtist;
    }

    /**
     * Reads only the single artist, so an album with just the artist array set yields an empty
     * string here rather than a name.
     */
    public String getArtistName() {
        return mArtist != null ? mArtist.getName() : "";
    }

    /**
     * The array itself is returned, and setArtists stores the caller's array, so changes made
     * through either reference show up in this album.
     */
    public Artist[] getArtists() {
        return mArtists;
    }

    /**
     * Falls back in three steps: the non-empty array joined with commas, else the single artist's
     * name, else an empty string.
     */
    public String getArtistsName() {

        StringBuilder artistName = new StringBuilder();

        // An empty array counts like a null one and drops to the single artist branch.
        if(mArtists != null && mArtists.length > 0){

            // Element 0 is appended without a separator so that separators appear only between
            // names. A null name is appended as the text null, because StringBuilder does that for
            // a null String.
            artistName.append(mArtists[0].getName());

            // Starts at 1 because the first name is already written; names A, B and C give "A, B,
            // C", and a one-element array skips the loop.
            for (int index = 1; index < mArtists.length; index++) {
                Artist nextArtist = mArtists[index];
                artistName.append(", ").append(nextArtist.getName());
            }
        }else if(mArtist != null) {
            artistName.append(mArtist.getName());
        }
        return artistName.toString();
    }

    public String getCopyright() {
        return mCopyright;
    }

    public String getCover() {
        return mCover;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getGenre() {
        return mGenre;
    }

    public long getId() {
        return mId;
    }

    /**
     * Returns the title field, which setTitle writes; there is no getTitle, so name and title are
     * always the same value.
     */
    public String getName() {
        return mTitle;
    }

    public int getNumberOfTracks() {
        return mNumberOfTracks;
    }

    public int getNumberOfVolumes() {
        return mNumberOfVolumes;
    }

    public int getPartialNumberOfTracks() {
        return mPartialNumberOfTracks;
    }

    public String getPriceCode() {
        return mPriceCode;
    }

    public RecordLabel getRecordLabel() {
        return mRecordLabel;
    }

    public String getReleaseDate() {
        return mReleaseDate;
    }

    public String getReleaseYear() {
        return mReleaseYear;
    }

    public String getSalesStartDate() {
        return mSalesStartDate;
    }

    public String getStreamStartDate() {
        return mStreamStartDate;
    }

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getVersion() {
        return mVersion;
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

    public boolean isTrackOnly() {
        return mbTrackOnly;
    }

    public void setAlbumCover(String albumCover) {
        mAlbumCover = albumCover;
    }

    public void setAlbumDataCount(int albumDataCount) {
        mAlbumDataCount = albumDataCount;
    }

    public void setAlbumOnly(boolean albumOnly) {
        mbAlbumOnly = albumOnly;
    }

    public void setAllowStreaming(boolean allowStreaming) {
        mbAllowStreaming = allowStreaming;
    }

    public void setArtist(Artist artist) {
        mArtist = artist;
    }

    public void setArtists(Artist[] artists) {
        mArtists = artists;
    }

    public void setCopyright(String copyright) {
        mCopyright = copyright;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setGenre(String genre) {
        mGenre = genre;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setNumberOfTracks(int numberOfTracks) {
        mNumberOfTracks = numberOfTracks;
    }

    public void setNumberOfVolumes(int numberOfVolumes) {
        mNumberOfVolumes = numberOfVolumes;
    }

    public void setPartialNumberOfTracks(int partialNumberOfTracks) {
        mPartialNumberOfTracks = partialNumberOfTracks;
    }

    public void setPremiumStreamingOnly(boolean premiumStreamingOnly) {
        mbPremiumStreamingOnly = premiumStreamingOnly;
    }

    public void setPriceCode(String priceCode) {
        mPriceCode = priceCode;
    }

    public void setRecordLabel(RecordLabel recordLabel) {
        mRecordLabel = recordLabel;
    }

    public void setReleaseDate(String releaseDate) {
        mReleaseDate = releaseDate;
    }

    public void setReleaseYear(String releaseYear) {
        mReleaseYear = releaseYear;
    }

    public void setSalesReady(boolean salesReady) {
        mbSalesReady = salesReady;
    }

    public void setSalesStartDate(String salesStartDate) {
        mSalesStartDate = salesStartDate;
    }

    public void setStreamReady(boolean streamReady) {
        mbStreamReady = streamReady;
    }

    public void setStreamStartDate(String streamStartDate) {
        mStreamStartDate = streamStartDate;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTrackOnly(boolean trackOnly) {
        mbTrackOnly = trackOnly;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    @Override
    public String toString() {
        // Uses Arrays.toString for the artist array so that each element prints through its own
        // toString rather than as an array identity string; a null array prints as null.
        return "Album{" +
                "mAlbumDataCount=" + mAlbumDataCount +
                ", mNumberOfTracks=" + mNumberOfTracks +
                ", mNumberOfVolumes=" + mNumberOfVolumes +
                ", mPartialNumberOfTracks=" + mPartialNumberOfTracks +
                ", mId=" + mId +
                ", mDuration=" + mDuration +
                ", mTitle='" + mTitle + '\'' +
                ", mPriceCode='" + mPriceCode + '\'' +
                ", mCover='" + mCover + '\'' +
                ", mStreamStartDate='" + mStreamStartDate + '\'' +
                ", mReleaseDate='" + mReleaseDate + '\'' +
                ", mCopyright='" + mCopyright + '\'' +
                ", mType='" + mType + '\'' +
                ", mVersion='" + mVersion + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mReleaseYear='" + mReleaseYear + '\'' +
                ", mAlbumCover='" + mAlbumCover + '\'' +
                ", mGenre='" + mGenre + '\'' +
                ", mSalesStartDate='" + mSalesStartDate + '\'' +
                ", mbStreamReady=" + mbStreamReady +
                ", mbAllowStreaming=" + mbAllowStreaming +
                ", mbPremiumStreamingOnly=" + mbPremiumStreamingOnly +
                ", mbSalesReady=" + mbSalesReady +
                ", mbAlbumOnly=" + mbAlbumOnly +
                ", mbTrackOnly=" + mbTrackOnly +
                ", mRecordLabel=" + mRecordLabel +
                ", mArtist=" + mArtist +
                ", mArtists=" + Arrays.toString(mArtists) +
                '}';
    }
}
