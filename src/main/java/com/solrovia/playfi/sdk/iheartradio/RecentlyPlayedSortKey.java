package com.solrovia.playfi.sdk.iheartradio;

/**
 * SortKeys for recently played stations.
 * */
public enum RecentlyPlayedSortKey {
	
	 /** The RECENTLY_PLAYED_STATIONS_NAME. */
 RECENTLY_PLAYED_STATIONS_NAME, 
 
 /** The RECENTLY_PLAYED_STATIONS_LAST_PLAYED. */
 RECENTLY_PLAYED_STATIONS_LAST_PLAYED


}
