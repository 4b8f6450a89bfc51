/*
 * The browse categories for DLNA content, plus NONE for no category.
 */
package com.solrovia.playfi.sdk.dlna;

public enum BrowseCategory{
    STORAGE,
    GENRE,
    ARTIST,
    ALBUM,
	NONE,
}
