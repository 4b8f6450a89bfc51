/*
 * Plain enum of ten constants: dataset kinds and single item kinds.
 */
package com.solrovia.playfi.sdk.deezer;

public enum DeezerDataSetType {
	TRACKDATASET,
	ARTISTDATASET,
	ALBUMDATASET,
	PLAYLISTDATASET,
	FAVORITE_PLAYLIST_DATA_SET,
	RADIODATASET,
	ALBUM,
	TRACK,
	PLAYLIST,
	ARTIST
}
