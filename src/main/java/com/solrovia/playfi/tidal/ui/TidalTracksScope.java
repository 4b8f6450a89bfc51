/*
 * Names three scopes for a track listing: ALL, OWN and FAVORITES.
 */
package com.solrovia.playfi.tidal.ui;

public enum TidalTracksScope {
	ALL,
	OWN,
	FAVORITES;
}
