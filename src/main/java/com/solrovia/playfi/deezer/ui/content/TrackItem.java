/*
 * Immutable per-row record built by BaseTrackListFragment.buildItems and attached to each list
 * item as its data; onItemPreview and startTrack compare its id, or its alternative id when it is
 * not readable, with the facade's current track.
 */
package com.solrovia.playfi.deezer.ui.content;

/**
 * Data type for each list item in Deezer.
 * 
 */
public class TrackItem {
	private final String title;
	private final long id;
	/**
	 * -1 when the track has no alternative.
	 */
	private final long alternativeId;
	private final String artistName;
	private final String albumTitle;
	/**
	 * Decides which of id and alternativeId identifies the row in now-playing checks.
	 */
	private final boolean readable;
	private final long albumId;
	private final long artistId;
	/**
	 * Filled from getParentId, which is -1 unless a subclass overrides it.
	 */
	private final long containerId;
	/**
	 * Filled by buildItems with the artist's album count, or 0 when the track has no artist.
	 */
	private final int index;
	/**
	 * Empty rather than null when the track has no album; the same holds for coverBig.
	 */
	private final String albumCover;
	private final String artistThumbnail;
	private final String contextName;
	private final String coverBig;

	public TrackItem (
		String title, long id, long alternativeId, String artistName, String albumTitle, boolean readable, long albumId,
		long artistId, long containerId, int index, String albumCover, String artistThumbnail,	String contextName,
		String coverBig) {
		this.title = title;
		this.id = id;
		this.alternativeId = alternativeId;
		this.artistName = artistName;
		this.albumTitle = albumTitle;
		this.readable = readable;
		this.albumId = albumId;
		this.artistId = artistId;
		this.containerId = containerId;
		this.index = index;
		this.albumCover = albumCover;
		this.artistThumbnail = artistThumbnail;
		this.contextName = contextName;
		this.coverBig = coverBig;
	}

	public String getCoverBig() {
		return coverBig;
	}

	public long getAlbumId () {
		return albumId;
	}

	public String getAlbumTitle () {
		return albumTitle;
	}

	public long getAlternativeId () {
		return alternativeId;
	}

	public long getArtistId () {
		return artistId;
	}

	public String getArtistThumbnail () {
		return artistThumbnail;
	}

	public String getArtistName () {
		return artistName;
	}

	public String getAlbumCover () {
		return albumCover;
	}

	public int getIndex () {
		return index;
	}

	public long getContainerId () {
		return containerId;
	}

	public String getContextName () {
		return contextName;
	}

	public long getId () {
		return id;
	}

	public String getTitle () {
		return title;
	}

	public boolean isReadable () {
		return readable;
	}
}
