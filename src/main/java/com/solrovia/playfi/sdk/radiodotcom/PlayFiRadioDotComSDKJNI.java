/*
 * Gives the rest of the package static access to a native Radio.com client library, which is
 * loaded once when the class initializes. Each protected fetch method forwards its arguments
 * unchanged, in the same order, to one private native method and returns whatever that method
 * returns, null included. Every call carries a RadioDotComException as its last argument and hands
 * it through untouched, so native code receives the caller's own object. No state is held on the
 * Java side.
 */
package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.radiodotcom.models.CategoryDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.Episode;
import com.solrovia.playfi.sdk.radiodotcom.models.EpisodeDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.Event;
import com.solrovia.playfi.sdk.radiodotcom.models.GenreDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.MarketDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.PodcastDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.Station;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;

/**
 * This class provides access to Radio.com API functionality through a Java Native Interface
 * to the native library.
 *
 */

public class PlayFiRadioDotComSDKJNI {
    static {
        // Runs during class initialization, before any fetch can be called, and the name maps to a
        // platform file such as libplayfiradiodotcom.so. If loading fails, an UnsatisfiedLinkError
        // aborts initialization, and later uses of the class fail with NoClassDefFoundError.
        System.loadLibrary("playfiradiodotcom");
    }

    /**
     * The wrappers check nothing, so null arrays, zero or negative counts and empty strings all
     * reach native code as given; here markets is a single String while categories and names are
     * arrays.
     */
    protected static EpisodeDataSet fetchEpisodes(String[] geniePathRequest, String markets, String[] categories, int[] flags, String[] plat, String[] names,
                                                  int[] nums, int count, int treeFlag, String modelName, RadioDotComException e) {
        return getEpisodesNative(geniePathRequest, markets, categories, flags, plat, names, nums, count, treeFlag, modelName, e);
    }
    /**
     * Sends both the station ID and the station name to the native lookup.
     */
    protected static Event fetchNowPlayingMetadata(int stationID, String stationName, RadioDotComException e) {
        return getNowPlayingStationMetaDataNative(stationID, stationName, e);
    }
    /**
     * Single-item lookups take only an ID, a model name and the exception holder.
     */
    protected static Station fetchStationByID(int stationID, String modelName, RadioDotComException e) {
        return getStationByIDNative(stationID, modelName, e);
    }
    protected static Episode fetchEpisodeByID(int episodeID, String modelName, RadioDotComException e) {
        return getEpisodeByIDNative(episodeID, modelName, e);
    }
    /**
     * This is the longest call, with seventeen arguments: count and offset for paging, several int
     * and String arrays as filters, and a free-text searchTerm.
     */
    protected static StationDataSet fetchStations(String[] geniePathRequest, int count, int offset, int[] flags, String[] plat, int distance, int[] location,
                                                  int[] format, String[] callSigns, int[] sortBy, int[] sortDesc, int[] category, String[] markets,
                                                  String[] stations, String searchTerm, String modelName, RadioDotComException e) {
        // Arguments bind by position, not by name, so each value lands in the native slot at the
        // same index even though the native declaration names some slots differently; for example,
        // distance arrives in the slot called position.
        return getStationsNative(geniePathRequest, count, offset, flags, plat, distance, location, format, callSigns, sortBy,
                sortDesc, category, markets, stations, searchTerm, modelName, e);
    }
    /**
     * Only the exception holder crosses to native code, and no location or paging argument is sent
     * from Java.
     */
    protected static MarketDataSet fetchMarketsByGeoLocation(RadioDotComException e) {
        return getMarketsByGeoLocationNative(e);
    }
    protected static GenreDataSet fetchGenres(String[] geniePathRequest, String modelName,
                                              String[] plat, int[] flags, int count, int offset, RadioDotComException e) {
        // Here plat comes before flags, while the podcast categories call takes flags before plat;
        // each wrapper keeps the order its own native method declares.
        return getGenresNative(geniePathRequest, modelName,plat, flags,  count, offset, e);
    }
    protected static CategoryDataSet fetchPodcastCategories(String[] geniePathRequest, String modelName, int[] flags, String[] plat,
                                                            int count,
                                                            int offset, RadioDotComException e) {
        return getPodcastCategoriesNative(geniePathRequest, modelName, flags, plat, count, offset, e);
    }
    protected static MarketDataSet fetchMarkets(String[] geniePathRequest, String modelName, int count, int offset, int[] flags,
                                                String[] sortBy, String[] sortDescAsc,
                                                String[] platform, String[] categories, RadioDotComException e) {
        // sortDescAsc goes into the native slot named sortDesc, and the sort arguments here are
        // String arrays, unlike the int arrays used for stations.
        return getMarketsNative(geniePathRequest, modelName, count, offset, flags, sortBy, sortDescAsc, platform, categories, e);
    }

    protected static PodcastDataSet fetchPodcasts(String[] geniePathRequest, String modelName, int[] category, int[] curation, int[] format,
                                                  int[] language, int[] sortBy,
                                                  int count, int offset, String searchTerm,
                                                  RadioDotComException e) {
        // Every filter here is an int array; count and offset page the results, and searchTerm
        // narrows them.
        return getPodcastsNative(geniePathRequest, modelName, category, curation, format, language, sortBy, count, offset, searchTerm, e);
    }

    /**
     * JNI binds these bodies by a symbol built from the package, class and method name. Renaming
     * any of them, or changing a parameter list without the matching native change, leads to
     * UnsatisfiedLinkError on the first call. Being private, they are reachable only through the
     * wrappers above.
     */
    private static native EpisodeDataSet getEpisodesNative(String[] key, String markets, String[] categories, int[] flags, String[] plat, String[] names,
                                                           int[] nums, int count, int treeFlag, String modelName, RadioDotComException e);
    private static native Event getNowPlayingStationMetaDataNative(int stationID, String stationName, RadioDotComException e);
    private static native MarketDataSet getMarketsByGeoLocationNative(RadioDotComException e);
    private static native StationDataSet getStationsNative(String[] geniePathRequest, int count, int offset, int[] form,
                                                           String[] plat, int position, int[] category, int[] format,
                                                           String[] callSigns, int[] stationId, int[] sortBy, int[] sortDesc,
                                                           String[] markets, String[] stations, String searchTerm,
                                                           String modelName, RadioDotComException e);
    private static native Episode getEpisodeByIDNative(int episodeID, String modelName, RadioDotComException e);
    private static native Station getStationByIDNative(int stationID, String modelName, RadioDotComException e);
    private static native GenreDataSet getGenresNative(String[] geniePathRequest, String modelName,String[] plat, int[] flags, int count, int offset, RadioDotComException e);
    private static native CategoryDataSet getPodcastCategoriesNative(String[] geniePathRequest, String modelName, int[] flags, String[] plat,int count, int offset, RadioDotComException e);
    private static native MarketDataSet getMarketsNative(String[] geniePathRequest, String modelName, int count, int offset, int[] flags, String[] sortBy,
                                                         String[] sortDesc, String[] platform, String[] categories,  RadioDotComException e);
    private static native PodcastDataSet getPodcastsNative(String[] geniePathRequest, String modelName, int[] category, int[] curation, int[] format,
                                                           int[] language, int[] sortBy, int count, int offset, String searchTerm,
                                                           RadioDotComException e);
}
