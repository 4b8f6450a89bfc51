package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Mutable holder with no validation; each field stays 0, false or null until its setter is called.
 */
public class Genre implements Serializable {

    /**
     * Changing this value makes previously serialized Genre objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -3754418341690881492L;

    /** The Genre id */
    private int mGenreId;

    /** The Genre Name */
    private String mGenreName;

    /** The rank. */
    private int mRank;

    /** The count. */
    private int mCount;

    /** An internal ID. */
    private int mId;

    /** The Sort index */
    private int mSortIndex;

    /** Whether this is a primary genre. */
    private boolean mbPrimary;

    /** The Genre info count. */
    private int mGenreInfoCount;

    /**
     * Gets the Genre Count.
     * 
     * @return The mCount.
     */
    public int getCount() {
        // mCount and mGenreInfoCount are independent fields; neither is derived from the other.
        return mCount;
    }

    /**
     * Gets the Genre id.
     * 
     * @return The Genre Id.
     */
    public int getGenreId() {
        return mGenreId;
    }

    /**
     * Gets the Genre info count.
     * 
     * @return The mGenreInfoCount.
     */
    public int getGenreInfoCount() {
        return mGenreInfoCount;
    }

    /**
     * Gets the Genre Name.
     * 
     * @return The Genre Name.
     */
    public String getGenreName() {
        return mGenreName;
    }

    /**
     * mId is a separate field from mGenreId; setting one never changes the other.
     */
    public int getId() {
        return mId;
    }

    /**
     * Gets the Genre Rank.
     * 
     * @return The Genre Rank.
     */
    public int getRank() {
        return mRank;
    }

    /**
     * Gets the Sort index.
     * 
     * 
     * @return The Sort index.
     */
    public int getSortIndex() {
        return mSortIndex;
    }

    /**
     * Checks whether this is a primary genre.
     * 
     * @return The flag value.
     */
    public boolean isPrimary() {
        // Stays false when setPrimary was never called.
        return mbPrimary;
    }

    /**
     * Sets the Genre Count.
     * 
     * @param count The mCount to set.
     */
    public void setCount(int count) {
        this.mCount = count;
    }

    /**
     * Sets the Genre Id.
     * 
     * @param genreId The genre Id to set.
     */
    public void setGenreId(int genreId) {
        this.mGenreId = genreId;
    }

    /**
     * Sets the Genre info count.
     * 
     * @param genreInfoCount The mGenreInfoCount to set.
     */
    public void setGenreInfoCount(int genreInfoCount) {
        this.mGenreInfoCount = genreInfoCount;
    }

    /**
     * Sets the name of the genre.
     * 
     * @param genreName The Genre Name to set.
     */
    public void setGenreName(String genreName) {
        this.mGenreName = genreName;
    }

    /**
     * Sets the internal ID.
     * 
     * @param id The ID.
     */
    public void setId(int id) {
        this.mId = id;
    }

    /**
     * Sets whether this is a primary genre.
     * 
     * @param primary Whether the flag is set
     */
    public void setPrimary(boolean primary) {
        mbPrimary = primary;
    }

    /**
     * Sets the Genre Rank.
     * 
     * @param rank The Rank.
     */
    public void setRank(int rank) {
        this.mRank = rank;
    }

    /**
     * Sets the Sort Index.
     * 
     * @param sortIndex The sortIndex.
     */
    public void setSortIndex(int sortIndex) {
        this.mSortIndex = sortIndex;
    }

    @Override
    public String toString() {
        // The name is wrapped in single quotes, so a null name prints as 'null'.
        return "Genre{" +
                "mGenreId=" + mGenreId +
                ", mGenreName='" + mGenreName + '\'' +
                ", mRank=" + mRank +
                ", mCount=" + mCount +
                ", mId=" + mId +
                ", mSortIndex=" + mSortIndex +
                ", mbPrimary=" + mbPrimary +
                ", mGenreInfoCount=" + mGenreInfoCount +
                '}';
    }
}
