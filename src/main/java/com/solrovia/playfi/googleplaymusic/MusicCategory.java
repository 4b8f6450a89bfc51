/*
 * Four browsing categories. fromIndex maps 0–3 by declaration order and throws for any other
 * index.
 */
package com.solrovia.playfi.googleplaymusic;

public enum MusicCategory {
	GENRES, ARTISTS, ALBUMS, SONGS;
	public static MusicCategory fromIndex(int index){
		return MusicCategory.values()[index];
	}

}
