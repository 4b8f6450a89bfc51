/*
 * Names the two directions, NEXT and LAST, for a skip.
 */
package com.solrovia.playfi.tidal.ui;

public enum SkipDirection {
	NEXT,
	LAST;
}
