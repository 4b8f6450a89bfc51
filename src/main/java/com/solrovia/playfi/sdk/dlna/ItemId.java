package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.SongMetadata;

/**
 * One playable item (track) of a media server's container, as the native browse returns it. The
 * title, artist, album, art and stream URL are kept in the SongMetadata fields, so the play queue
 * and the player read them as any other song.
 */
public class ItemId extends SongMetadata {

	private static final long serialVersionUID = 4127720880532946911L;

	@com.google.gson.annotations.SerializedName("itemId")
	private String mItemId;
	@com.google.gson.annotations.SerializedName("containerPath")
	private String mContainerPath;
	@com.google.gson.annotations.SerializedName("containerArtUrl")
	private String mContainerArtUrl;

	public ItemId() {
	}

	public ItemId(String itemId, String parentId, String titleName, String artist, String album, String albumArtUri, String streamUrl) {
		super(streamUrl, null, parentId, null, titleName, artist, album, albumArtUri);
		mItemId = itemId;
	}

	public String getItemId() {
		return mItemId;
	}

	public String getTitleName() {
		return getSongName();
	}

	public String getArtist() {
		return getArtistName();
	}

	public String getAlbum() {
		return getAlbumName();
	}

	public String getAlbumArtUri() {
		return getAlbumArtURI();
	}

	public String getStreamUrl() {
		return getSongURI();
	}

	public String getContainerPath() {
		return mContainerPath;
	}

	public void setContainerPath(String containerPath) {
		mContainerPath = containerPath;
	}

	public String getContainerArtUrl() {
		return mContainerArtUrl;
	}

	public void setContainerArtUrl(String containerArtUrl) {
		mContainerArtUrl = containerArtUrl;
	}
}
