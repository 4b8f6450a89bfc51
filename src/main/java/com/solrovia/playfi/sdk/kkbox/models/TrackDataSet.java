package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Represents a KKBox TrackDataSet
 */
public class TrackDataSet implements Serializable {
	/**
	 * Keep this value unchanged so previously serialized instances still deserialize.
	 */
	private static final long serialVersionUID = -8232757449242749480L;
	
	private Track[] mTracks;
	private Paging mPaging;
	private Summary mSummary;
	
	/**
	 * @return the album images of the first track, or null if there are none
	 */
	public Image[] getAlbumArtImages() {
		// Only the first track is consulted. The result can be handed straight to
		// ImageUtility.getImageUrl, which accepts null.
		Track[] tracks = this.mTracks;
		// Each link is checked in turn, so an empty array, a null first track or a missing album
		// all return null.
		if (tracks != null && tracks.length > 0 && tracks[0] != null && tracks[0].getAlbum() != null) {
			return this.mTracks[0].getAlbum().getImages();
		}
		return null;
	}
	
	public Paging getPaging() {
		return mPaging;
	}
	
	public Summary getSummary() {
		return mSummary;
	}

	public Track[] getTracks() {
		return mTracks;
	}

	public void setPaging(Paging paging) {
		this.mPaging = paging;
	}
	
	public void setSummary(Summary summary) {
		this.mSummary = summary;
	}

	public void setTracks(Track[] tracks) {
		this.mTracks = tracks;
	}
	
	@Override
    /**
     * @return String representation of the track data set
     */
	public String toString() {
		return "TrackDataSet{" +
				"mTracks=" + Arrays.toString(mTracks) +
				", mPaging=" + mPaging +
				", mSummary=" + mSummary +
				'}';
	}
}
