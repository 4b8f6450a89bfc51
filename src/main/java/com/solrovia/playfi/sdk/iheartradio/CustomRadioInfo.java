/*
 * Describes one custom radio station as a serializable bean and keeps a per-track vote map next to
 * the raw thumbs arrays. setThumpsUp and setThumpsDown copy every id in their array into the map
 * with the matching rating. voteOnTrack overwrites a single entry, and getTrackVotingStatus reads
 * an entry back, answering RESET for unknown tracks. Both setters write into the same map, so the
 * setter called last decides the rating of a track that appears in both arrays. toString lists the
 * fields for logging but leaves out the vote map and the similar-artists name.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class CustomRadioInfo implements Serializable {
    /**
     * Fixed serial version; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -81793764211935293L;

    private String mName;
    private int mDuration;
    private String mVariety;
    private String mId;
    private String mStationType;
    /**
     * The count fields are stored exactly as given. This value need not equal mThumpsDown.length
     * or the number of THUMBS_DOWN entries in the vote map.
     */
    private int mThumpsDownCount;
    private int mThumpsUpCount;
    private int mPlayCount;
    private int mContentCount;
    private int mSeedArtistId;
    private int mArtistSeed;
    private int mNowPlayingSeed;
    private int mTrackSeed;
    private int mFeaturedStationId;
    private PlaylistStep mStartStreamReason;
    private String mArtistName;
    /**
     * Raw ids of tracks rated up. voteOnTrack never updates this array, so after a vote the map
     * and the array can disagree.
     */
    private long[] mThumpsUp;
    private long[] mThumpsDown;
    private long mLastPlayedDate;
    private long mRegisteredDate;
    private long mLastModifiedDate;
    private boolean mbFavorite;
    private Content[] mContent;
    private Error[] mErrors;
    private String mSlug;
    private String mLink;
    private String mDeviceLink;
    private String mImagePath;
    private String mDescription;
    private String mPlaylistId;
    private String mOwnerId;
    private long mSeedProfileId;
    private int mSeedShowId;
    private CollectionUrl mCollectionUrl;
    private String mSimilarArtistsName;
    /**
     * Maps track id to rating, keyed by boxed Long. Entries are only ever added, so replacing a
     * thumbs array leaves earlier ratings in place. For example, setThumpsUp({5}) followed by
     * setThumpsUp({7}) leaves both 5 and 7 rated THUMBS_UP.
     */
    private HashMap<Long, ThumbsRating> mVotedTracks = new HashMap<>();

    public String getArtistName() {
        return mArtistName;
    }

    public int getArtistSeed() {
        return mArtistSeed;
    }

    public CollectionUrl getCollectionUrl() {
        return mCollectionUrl;
    }

    public Content[] getContent() {
        return mContent;
    }

    public int getContentCount() {
        return mContentCount;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDeviceLink() {
        return mDeviceLink;
    }

    public int getDuration() {
        return mDuration;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public int getFeaturedStationId() {
        return mFeaturedStationId;
    }

    public String getId() {
        return mId;
    }

    public String getImagePath() {
        return mImagePath;
    }

    /**
     * Returns "" rather than null when no collection URL is set, otherwise the collection URL's
     * image; mImagePath is not consulted.
     */
    public String getImageUrl() {
        if (mCollectionUrl != null) {
            return mCollectionUrl.getImage();
        } else {
            return "";
        }
    }

    public long getLastModifiedDate() {
        return mLastModifiedDate;
    }

    public long getLastPlayedDate() {
        return mLastPlayedDate;
    }

    public String getLink() {
        return mLink;
    }

    public String getName() {
        return mName;
    }

    public int getNowPlayingSeed() {
        return mNowPlayingSeed;
    }

    public String getOwnerId() {
        return mOwnerId;
    }

    public int getPlayCount() {
        return mPlayCount;
    }

    public String getPlaylistId() {
        return mPlaylistId;
    }

    public long getRegisteredDate() {
        return mRegisteredDate;
    }

    public int getSeedArtistId() {
        return mSeedArtistId;
    }

    public long getSeedProfileId() {
        return mSeedProfileId;
    }

    public int getSeedShowId() {
        return mSeedShowId;
    }

    public String getSimilarArtistsName() {
        return mSimilarArtistsName;
    }

    public String getSlug() {
        return mSlug;
    }

    public PlaylistStep getStartStreamReason() {
        return mStartStreamReason;
    }

    public String getStationType() {
        return mStationType;
    }

    public long[] getThumpsDown() {
        return mThumpsDown;
    }

    public int getThumpsDownCount() {
        return mThumpsDownCount;
    }

    public long[] getThumpsUp() {
        return mThumpsUp;
    }

    public int getThumpsUpCount() {
        return mThumpsUpCount;
    }

    public int getTrackSeed() {
        return mTrackSeed;
    }

    /**
     * The long argument is boxed to Long to match the map's key type. An id stored with a null
     * vote through voteOnTrack passes containsKey and so returns null, not RESET.
     */
    public ThumbsRating getTrackVotingStatus(long trackId) {
        if (mVotedTracks.containsKey(trackId)) {
            return mVotedTracks.get(trackId);
        } else {
            // Tracks never rated report RESET, as does every id when both thumbs arrays were null.
            return ThumbsRating.RESET;
        }
    }

    public String getVariety() {
        return mVariety;
    }

    public boolean isFavorite() {
        return mbFavorite;
    }

    public void setArtistName(String mArtistName) {
        this.mArtistName = mArtistName;
    }

    public void setArtistSeed(int mArtistSeed) {
        this.mArtistSeed = mArtistSeed;
    }

    public void setCollectionUrl(CollectionUrl mCollectionUrl) {
        this.mCollectionUrl = mCollectionUrl;
    }

    public void setContent(Content[] mContent) {
        this.mContent = mContent;
    }

    public void setContentCount(int mContentCount) {
        this.mContentCount = mContentCount;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setDeviceLink(String mDeviceLink) {
        this.mDeviceLink = mDeviceLink;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public void setErrors(Error[] mErrors) {
        this.mErrors = mErrors;
    }

    public void setFavorite(boolean mbFavorite) {
        this.mbFavorite = mbFavorite;
    }

    public void setFeaturedStationId(int mFeaturedStationId) {
        this.mFeaturedStationId = mFeaturedStationId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public void setImagePath(String mImagePath) {
        this.mImagePath = mImagePath;
    }

    public void setLastModifiedDate(long mLastModifiedDate) {
        this.mLastModifiedDate = mLastModifiedDate;
    }

    public void setLastPlayedDate(long mLastPlayedDate) {
        this.mLastPlayedDate = mLastPlayedDate;
    }

    public void setLink(String mLink) {
        this.mLink = mLink;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setNowPlayingSeed(int mNowPlayingSeed) {
        this.mNowPlayingSeed = mNowPlayingSeed;
    }

    public void setOwnerId(String mOwnerId) {
        this.mOwnerId = mOwnerId;
    }

    public void setPlayCount(int mPlayCount) {
        this.mPlayCount = mPlayCount;
    }

    public void setPlaylistId(String mPlaylistId) {
        this.mPlaylistId = mPlaylistId;
    }

    public void setRegisteredDate(long mRegisteredDate) {
        this.mRegisteredDate = mRegisteredDate;
    }

    public void setSeedArtistId(int mSeedArtistId) {
        this.mSeedArtistId = mSeedArtistId;
    }

    public void setSeedProfileId(long mSeedProfileId) {
        this.mSeedProfileId = mSeedProfileId;
    }

    public void setSeedShowId(int mSeedShowId) {
        this.mSeedShowId = mSeedShowId;
    }

    public void setSimilarArtistsName(String mSimilarArtistsName) {
        this.mSimilarArtistsName = mSimilarArtistsName;
    }

    public void setSlug(String mSlug) {
        this.mSlug = mSlug;
    }

    public void setStartStreamReason(PlaylistStep mStartStreamReason) {
        this.mStartStreamReason = mStartStreamReason;
    }

    public void setStationType(String mStationType) {
        this.mStationType = mStationType;
    }

    /**
     * Replaces the stored array and then marks each of its ids THUMBS_DOWN, overriding any earlier
     * rating for the same id. A null array is stored but leaves the map unchanged. For example,
     * setThumpsUp({1,2}) followed by setThumpsDown({2}) leaves track 1 at THUMBS_UP and track 2 at
     * THUMBS_DOWN.
     */
    public void setThumpsDown(long[] mThumpsDown) {
        this.mThumpsDown = mThumpsDown;
        if (null != mVotedTracks && null != mThumpsDown) {
            for (long eachTrackId : mThumpsDown) {
                mVotedTracks.put(eachTrackId, ThumbsRating.THUMBS_DOWN);
            }
        }
    }

    public void setThumpsDownCount(int mThumpsDownCount) {
        this.mThumpsDownCount = mThumpsDownCount;
    }

    /**
     * Mirrors setThumpsDown with THUMBS_UP, so calling it after setThumpsDown flips any shared id
     * to THUMBS_UP.
     */
    public void setThumpsUp(long[] mThumpsUp) {
        this.mThumpsUp = mThumpsUp;
        if (null != mVotedTracks && null != mThumpsUp) {
            for (long eachTrackId : mThumpsUp) {
                mVotedTracks.put(eachTrackId, ThumbsRating.THUMBS_UP);
            }
        }
    }

    public void setThumpsUpCount(int mThumpsUpCount) {
        this.mThumpsUpCount = mThumpsUpCount;
    }

    public void setTrackSeed(int mTrackSeed) {
        this.mTrackSeed = mTrackSeed;
    }

    public void setVariety(String mVariety) {
        this.mVariety = mVariety;
    }

    @Override
    public String toString() {
        // The thumbs, content and error arrays are printed element by element, while
        // mCollectionUrl and mStartStreamReason use their own toString.
        return "CustomRadioInfo{" +
                "mDuration=" + mDuration +
                ", mThumpsDownCount=" + mThumpsDownCount +
                ", mThumpsUpCount=" + mThumpsUpCount +
                ", mPlayCount=" + mPlayCount +
                ", mContentCount=" + mContentCount +
                ", mSeedArtistId=" + mSeedArtistId +
                ", mArtistSeed=" + mArtistSeed +
                ", mNowPlayingSeed=" + mNowPlayingSeed +
                ", mTrackSeed=" + mTrackSeed +
                ", mFeaturedStationId=" + mFeaturedStationId +
                ", mStartStreamReason=" + mStartStreamReason +
                ", mName='" + mName + '\'' +
                ", mId='" + mId + '\'' +
                ", mVariety='" + mVariety + '\'' +
                ", mStationType='" + mStationType + '\'' +
                ", mArtistName='" + mArtistName + '\'' +
                ", mThumpsUp=" + Arrays.toString(mThumpsUp) +
                ", mThumpsDown=" + Arrays.toString(mThumpsDown) +
                ", mLastPlayedDate=" + mLastPlayedDate +
                ", mRegisteredDate=" + mRegisteredDate +
                ", mLastModifiedDate=" + mLastModifiedDate +
                ", mbFavorite=" + mbFavorite +
                ", mContent=" + Arrays.toString(mContent) +
                ", mErrors=" + Arrays.toString(mErrors) +
                ", mSlug='" + mSlug + '\'' +
                ", mLink='" + mLink + '\'' +
                ", mDeviceLink='" + mDeviceLink + '\'' +
                ", mImagePath='" + mImagePath + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mPlaylistId='" + mPlaylistId + '\'' +
                ", mOwnerId='" + mOwnerId + '\'' +
                ", mSeedProfileId=" + mSeedProfileId +
                ", mSeedShowId=" + mSeedShowId +
                ", mCollectionUrl=" + mCollectionUrl +
                '}';
    }

    /**
     * Records one track's rating and replaces any earlier one, without touching the thumbs arrays
     * or their counts. Passing RESET stores it explicitly, which reads back the same as never
     * having voted.
     */
    public void voteOnTrack(ThumbsRating vote, long trackId) {
        mVotedTracks.put(trackId, vote);
    }
}
