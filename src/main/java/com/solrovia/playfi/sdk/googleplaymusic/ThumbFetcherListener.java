package com.solrovia.playfi.sdk.googleplaymusic;

/**
 * Notifies UI components when a requested image is available.
 */
public interface ThumbFetcherListener {

	/**
	 * Called when a thumbnail for albumArtResult is available.
	 *
	 * @param albumArtResult
	 * 			  AlbumArtResult whose thumbnail is available.
	 */
	public void onThumbnailFetched(AlbumArtResult albumArtResult);
}
