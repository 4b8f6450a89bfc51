/*
 * A serializable KKBox track that extends SongMetadata. It holds catalog fields (id, name,
 * duration, URL, track number, explicit flag, territories, album) plus the container id, name and
 * art URL and the position it was listed under. Getters and setters store and return values as
 * given. The only derived value is the album name, read through the held Album. Container id and
 * name override SongMetadata accessors, so code that works with SongMetadata sees this track's
 * container through them.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import com.solrovia.playfi.sdk.controller.SongMetadata;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Represents a KKBox Track
 */
public class Track extends SongMetadata implements Serializable  {
	private static final long serialVersionUID = 6567850960783449965L;
	
	private String mId;
	private String mName;
	private long mDuration;
	private String mUrl;
	private int mTrackNumber;
	private boolean mbExplicitness;
	/**
	 * The setter stores the array reference and the getter returns it as is, so changes a caller
	 * makes to the array show up in this track.
	 */
	private String[] mAvailableTerritories;
	private Album mAlbum;
	private String mContainerId;
	private String mContainerName;
	private String mPlaylistTrackType;
	private String mTracksProvider;

	private String mContainerArtUrl;

	private int mPosition;
	
	public Album getAlbum() {
		return mAlbum;
	}
	
	@Override
	public String getAlbumName() {
		// Starts as an empty string so that a track with no album yields "" rather than null.
		String albumName = "";
		// Reading the field once into a local means the null check and the getName call use the
		// same Album, even if setAlbum runs in between.
		Album album = mAlbum;
		if (album != null) {
			albumName = album.getName();
		}
		return albumName;
	}

	public String[] getAvailableTerritories() {
		return mAvailableTerritories;
	}

	public String getContainerArtUrl() {
		return mContainerArtUrl;
	}

	@Override
	public String getContainerId() {
		return mContainerId;
	}

	@Override
	public String getContainerName() {
		return mContainerName;
	}
	
	public long getDuration() {
		return mDuration;
	}

	public String getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getPlaylistTrackType() {
		return mPlaylistTrackType;
	}
	
	public int getPosition() {
		return mPosition;
	}
	
	public int getTrackNumber() {
		return mTrackNumber;
	}


	public String getTracksProvider() {
		return mTracksProvider;
	}

	public String getUrl() {
		return mUrl;
	}
	
	public boolean isExplicitness() {
		return mbExplicitness;
	}
	
	public void setAlbum(Album album) {
		this.mAlbum = album;
	}

	public void setAvailableTerritories(String[] availableTerritories) {
		this.mAvailableTerritories = availableTerritories;
	}

	public void setContainerArtUrl(String containerArtUrl) {
		this.mContainerArtUrl = containerArtUrl;
	}

	@Override
	public void setContainerId(String mId) {
		this.mContainerId = mId;
	}

	@Override
	public void setContainerName(String mName) {
		this.mContainerName = mName;
	}

	public void setDuration(long duration) {
		this.mDuration = duration;
	}
	
	public void setExplicitness(boolean bExplicitness) {
		this.mbExplicitness = bExplicitness;
	}
	
	public void setId(String id) {
		this.mId = id;
	}
	
	public void setName(String name) {
		this.mName = name;
	}
	
	public void setPlaylistTrackType(String playlistTrackType) {
		this.mPlaylistTrackType = playlistTrackType;
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}
	
	public void setTrackNumber(int trackNumber) {
		this.mTrackNumber = trackNumber;
	}

	/**
	 * The parameter shadows the field, so the this. qualifier is what makes the assignment reach
	 * the field.
	 */
	public void setTracksProvider(String mTracksProvider) {
		this.mTracksProvider = mTracksProvider;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}
	
	@Override
    /**
     * @return String representation of the track
     */
	public String toString() {
		// Leaves out mContainerArtUrl and mPosition. Arrays.toString prints the territory
		// contents, or "null" when none were set.
		return "Track{" +
				"mId='" + mId + '\'' +
				", mName='" + mName + '\'' +
				", mDuration=" + mDuration +
				", mUrl='" + mUrl + '\'' +
				", mTrackNumber=" + mTrackNumber +
				", mbExplicitness=" + mbExplicitness +
				", mAvailableTerritories=" + Arrays.toString(mAvailableTerritories) +
				", mAlbum=" + mAlbum +
				", mContainerId=" + mContainerId +
				", mContainerName=" + mContainerName +
				", mPlaylistTrackType=" + mPlaylistTrackType +
				", mTracksProvider=" + mTracksProvider +
				'}';
	}
}
