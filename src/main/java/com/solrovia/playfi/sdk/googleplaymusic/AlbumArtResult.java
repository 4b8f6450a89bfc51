package com.solrovia.playfi.sdk.googleplaymusic;

/**
 * Interface for anything that contains album art
 */
public interface AlbumArtResult {
	/**
	 * @return the album art thumbnail URL
	 */
	public String getThumbnailUrl();
}
