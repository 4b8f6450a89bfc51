package com.solrovia.playfi.sdk.rhapsody;

import org.apache.commons.lang3.StringUtils;

/**
 * A class representing detailed information about a Rhapsody track.
 */
public class RhapsodyTrack extends RhapsodyItem {

	/**
	 * Fixed serialization version; changing it breaks deserialization of tracks stored earlier.
	 */
	private static final long serialVersionUID = -1651548399189797428L;

	private RhapsodyArtist mArtist;
	private RhapsodyAlbum mAlbum;
	private RhapsodyGenre mGenre;
	private String mSample;
	private long mDuration;
	private String mUrl;
	private boolean mbPreview;
	private long mPlaybackSeconds;
	private long mPlayed;
	private String mSource;
	private String mTracksProviderEnum;
	private boolean mbUserLibALbum;
	private String mContainerImageUrl;

	/**
	 * Identity is the id alone, so tracks differing only in album, url or duration are equal.
	 * Subclass instances also pass the instanceof check.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof RhapsodyTrack)) {
			return false;
		}

		RhapsodyTrack t = (RhapsodyTrack) o;
		// The other track's id is dereferenced, so a null id on it throws NullPointerException.
		return (t.getId().equals(this.getId()));
	}

	@Override
	public int hashCode() {
		return getId() != null ? getId().hashCode() : 0;
	}

	/**
	 * Get the {@link RhapsodyAlbum} that the track belongs to.
	 * 
	 * @return A {@link RhapsodyAlbum} object corresponding to the album that the track belongs to.
	 */
	public RhapsodyAlbum getAlbum() {
		return mAlbum;
	}

	@Override
	public String getAlbumId() {
		// Returns an empty string, never null, when there is no album or StringUtils.isNotEmpty rejects its id, so
		// callers can use the result without a null check.
		if (mAlbum != null && StringUtils.isNotEmpty(mAlbum.getId())) {
			return mAlbum.getId();
		}
		return "";
	}

	@Override
	public String getAlbumName() {
		// Same empty-string fallback as getAlbumId, applied to the album name.
		if (mAlbum != null && StringUtils.isNotEmpty(mAlbum.getName())) {
			return mAlbum.getName();
		}
		return "";
	}

	/**
	 * Get the {@link RhapsodyArtist} for the track.
	 * 
	 * @return A {@link RhapsodyArtist} object corresponding to the track's artist.
	 */
	public RhapsodyArtist getArtist() {
		return mArtist;
	}

	@Override
	public String getArtistId() {
		// Same empty-string fallback, using the artist instead of the album.
		if (mArtist != null && StringUtils.isNotEmpty(mArtist.getId())) {
			return mArtist.getId();
		}
		return "";
	}

	@Override
	public String getArtistName() {
		if (mArtist != null && StringUtils.isNotEmpty(mArtist.getName())) {
			return mArtist.getName();
		}
		return "";
	}

	@Override
	public String getContainerId() {
		// This group tests with StringUtils.isNotBlank rather than StringUtils.isNotEmpty and still falls back to an empty string
		// instead of null.
		if (StringUtils.isNotBlank(super.getContainerId())) {
			return super.getContainerId();
		}
		return "";
	}

	public String getContainerImageUrl() {
		// Empty string when StringUtils.isNotBlank rejects the stored value, including when it was never set.
		if (StringUtils.isNotBlank(mContainerImageUrl)) {
			return mContainerImageUrl;
		}
		return "";
	}

	@Override
	public String getContainerName() {
		if (StringUtils.isNotBlank(super.getContainerName())) {
			return super.getContainerName();
		}
		return "";
	}

	/**
	 * Get the duration of the track.
	 * 
	 * @return A long value corresponding to the duration of the track.
	 */
	public long getDuration() {
		// Every read and write of the duration is logged through RhapsodyLog, so each call also
		// dispatches to ControllerManager.
		RhapsodyLog.log("GETTING duration ", " " + mDuration);
		return mDuration;
	}

	/**
	 * Get the {@link RhapsodyGenre} that the track belongs to.
	 * 
	 * @return A {@link RhapsodyGenre} object corresponding to the track's genre.
	 */
	public RhapsodyGenre getGenre() {
		return mGenre;
	}

	public long getPlaybackSeconds() {
		return mPlaybackSeconds;
	}

	public long getPlayed() {
		return mPlayed;
	}

	/**
	 * Get the sample playback URL (if any) for the track.
	 * 
	 * @return A string value corresponding to sample playback URL of the track.
	 */
	public String getSample() {
		// Can return null; unlike the album, artist and container getters there is no empty-string
		// fallback. The same holds for source, url and the provider value.
		return mSample;
	}

	public String getServiceContentTypeDescription() {
		// Reads the content type kept by RhapsodyItem and returns an empty string when StringUtils.isNotBlank
		// rejects it.
		return StringUtils.isNotBlank(super.getContentType()) ? super.getContentType() : "";
	}

	public String getSource() {
		return mSource;
	}

	public String getTracksProviderEnum() {
		return mTracksProviderEnum;
	}

	/**
	 * Get the playback URL for full playback of the track.
	 * 
	 * @return A string value corresponding to the playback URL of the track.
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * Field and accessor keep the spelling used elsewhere, so renaming one means renaming all
	 * callers.
	 */
	public boolean getUserLibALbum() {
		return mbUserLibALbum;
	}

	/**
	 * Is this a preview track?
	 * 
	 * @return A boolean corresponding to whether this track is a preview track.
	 */
	public boolean isPreview() {
		return mbPreview;
	}

	/**
	 * Set the {@link RhapsodyAlbum} that the track belongs to.
	 * 
	 * @param album
	 *            A {@link RhapsodyAlbum} entity for the track.
	 */
	public void setAlbum(RhapsodyAlbum album) {
		mAlbum = album;
	}

	/**
	 * Set the {@link RhapsodyArtist} for the track.
	 * 
	 * @param artist
	 *            A {@link RhapsodyArtist} entity for the track.
	 */
	public void setArtist(RhapsodyArtist artist) {
		mArtist = artist;
	}

	/**
	 * Sets the container image URL of the track.
	 * 
	 * @param containerImageUrl
	 *            The container image URL of the track.
	 */
	public void setContainerImageUrl(String containerImageUrl) {
		mContainerImageUrl = containerImageUrl;
	}

	/**
	 * Set the duration of the track.
	 * 
	 * @param duration
	 *            A long value corresponding to the duration of the track.
	 */
	public void setDuration(long duration) {
		RhapsodyLog.log("SETTING duration ", " " + duration);
		mDuration = duration;
	}

	/**
	 * Set the {@link RhapsodyGenre} that the track belongs to.
	 * 
	 * @param genre
	 *            A {@link RhapsodyGenre} object corresponding to the track's genre.
	 */
	public void setGenre(RhapsodyGenre genre) {
		mGenre = genre;
	}

	public void setPlaybackSeconds(long playbackSeconds) {
		mPlaybackSeconds = playbackSeconds;
	}

	public void setPlayed(long played) {
		mPlayed = played;
	}

	/**
	 * Set Whether this track is a preview track.
	 * 
	 * @param preview
	 *            A boolean corresponding to whether this track is a preview.
	 */
	public void setPreview(boolean preview) {
		mbPreview = preview;
	}

	/**
	 * Set the sample playback URL for the track.
	 * 
	 * @param sample
	 *            A string value corresponding to the playback URL for the track sample.
	 */
	public void setSample(String sample) {
		mSample = sample;
	}

	public void setSource(String source) {
		mSource = source;
	}

	public void setTracksProviderEnum(String tracksProviderEnum) {
		mTracksProviderEnum = tracksProviderEnum;
	}

	/**
	 * Set the playback URL for full playback of the track.
	 * 
	 * @param url
	 *            A string value corresponding to the playback URL for the track.
	 */
	public void setUrl(String url) {
		mUrl = url;
	}

	public void setUserLibALbum(boolean lib) {
		mbUserLibALbum = lib;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RhapsodyTrack{mArtist=");
		builder.append(mArtist);
		builder.append(", mAlbum=");
		builder.append(mAlbum);
		builder.append(", mGenre=");
		builder.append(mGenre);
		builder.append(", mSample='");
		builder.append(mSample);
		builder.append('\'');
		builder.append(", mDuration=");
		builder.append(mDuration);
		builder.append(", mUrl='");
		builder.append(mUrl);
		builder.append('\'');
		builder.append(", mbPreview=");
		builder.append(mbPreview);
		builder.append(", mPlaybackSeconds=");
		builder.append(mPlaybackSeconds);
		builder.append(", mPlayed=");
		builder.append(mPlayed);
		builder.append(", mSource='");
		builder.append(mSource);
		builder.append('\'');
		builder.append(", mTracksProviderEnum='");
		builder.append(mTracksProviderEnum);
		builder.append('\'');
		builder.append(", mbUserLibALbum=");
		builder.append(mbUserLibALbum);
		builder.append(", mContainerImageUrl='");
		builder.append(mContainerImageUrl);
		builder.append('\'');
		builder.append("} ");
		// The RhapsodyItem fields follow after "} ", so the track's own fields always come first.
		builder.append(super.toString());
		return builder.toString();
	}
}
