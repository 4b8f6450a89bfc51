package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A class used to store a portion of an overall set of {@link RhapsodyTrack} objects corresponding to a specific query, along with the offset within the overall
 * result set.
 */
public class RhapsodyTrackResultSet implements Serializable {

	/**
	 * Fixed serialization version; changing it makes result sets serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -6977623309135739186L;

	/**
	 * Null until setTracks is called; stored and returned without copying, so callers share the
	 * array.
	 */
	private RhapsodyTrack[] mTracks;
	/**
	 * Position of the first track within the overall result set; the first page has offset 0.
	 */
	private int mOffset;

	/**
	 * Get the offset of the set stored within an overall result set. The first set will have an offset of 0.
	 * 
	 * @return An int value corresponding to the offset of this result set.
	 */
	public int getOffset() {
		return mOffset;
	}

	/**
	 * Get the {@link RhapsodyTrack} objects stored in this result set.
	 * 
	 * @return An array of {@link RhapsodyTrack} objects corresponding to this result set.
	 */
	public RhapsodyTrack[] getTracks() {
		return mTracks;
	}

	/**
	 * Set the offset of this result set within a larger set.
	 * 
	 * @param offset
	 *            An int value corresponding to the offset of this result set within a larger set.
	 */
	public void setOffset(int offset) {
		mOffset = offset;
	}

	/**
	 * Set the {@link RhapsodyTrack} objects corresponding to this result set.
	 * 
	 * @param tracks
	 *            An array of {@link RhapsodyTrack} objects corresponding to this result set.
	 */
	public void setTracks(RhapsodyTrack[] tracks) {
		mTracks = tracks;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RhapsodyTrackResultSet{mTracks=");
		// Arrays.toString prints "null" for an unset array, so toString is safe before setTracks.
		builder.append(Arrays.toString(mTracks));
		builder.append(", mOffset=");
		builder.append(mOffset);
		builder.append("}");
		return builder.toString();
	}
}
