/*
 * Wraps the native radio.com fetch functions in PlayFiRadioDotComSDKJNI so that failures surface
 * as Java exceptions. Each query method creates an empty RadioDotComException, hands it to the
 * native call along with its arguments, then calls checkError before returning the fetched object.
 * checkError throws that same exception whenever the native side left an error code in it. For
 * connection and transport failures it first rewrites the code, sends a command to the current
 * zone and notifies StationSessionManager.
 */
package com.solrovia.playfi.sdk.radiodotcom;

import android.util.Log;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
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
 * The RadioDotComAPI class acts as a binding interface between the Java and native layers.
 *
 */
public class RadioDotComApi {

    /**
     * Fetch details of an Episode.
     *
     * @param id The unique identifier of the Episode.
     * @return The Episode
     */
    protected Episode queryEpisode(int id, String Id) throws RadioDotComException {
        // Created before the call so the native layer can record a failure in it; it is thrown
        // only later, by checkError.
        RadioDotComException acatsServiceError = new RadioDotComException();
        Episode episode = PlayFiRadioDotComSDKJNI.fetchEpisodeByID(id, Id, acatsServiceError);
        // Must come after the fetch and before the return, otherwise a failed lookup would hand
        // its result back with no exception.
        checkError(acatsServiceError);
        return episode;
    }

    /**
     * All sixteen filters go to the native call in the same order; HttpClient.fetchStations
     * supplies only first, count, geoLocation -1, markets, and types (which receives its genre
     * ids).
     */
    protected StationDataSet queryStations(String property[], int first, int count, int ids[], String langIds[], int geoLocation, int markets[], int catIds[], String Ids[], int types[], int forms[], int refTypes[], String Id1[], String Id2[], String Id3, String Id4) throws RadioDotComException {
        RadioDotComException error = new RadioDotComException();
        StationDataSet stationDataSet = PlayFiRadioDotComSDKJNI.fetchStations(property, first, count, ids, langIds, geoLocation, markets, catIds, Ids, types, forms, refTypes, Id1, Id2, Id3, Id4, error);
        checkError(error);
        return stationDataSet;
    }

    /**
     * Gets the markets.
     *
     * @return MarketDataSet
     * @throws RadioDotComException
     */
    protected MarketDataSet queryMarkets() throws RadioDotComException {
        RadioDotComException error = new RadioDotComException();
        MarketDataSet marketDataSet;
        // Takes no filters: the market list comes from the native geolocation-based fetch, unlike
        // queryMarketsByFilter.
        marketDataSet = PlayFiRadioDotComSDKJNI.fetchMarketsByGeoLocation(error);
        checkError(error);
        return marketDataSet;
    }

    protected Station queryStation(int id, String Id) throws RadioDotComException {
        RadioDotComException acatsServiceError = new RadioDotComException();
        Station station = PlayFiRadioDotComSDKJNI.fetchStationByID(id, Id, acatsServiceError);
        checkError(acatsServiceError);
        return station;
    }

    protected Event queryEvent(int id, String time) throws RadioDotComException {
        RadioDotComException acatsServiceError = new RadioDotComException();
        // The time string is passed through unchanged; HttpClient.fetchEvent forwards its caller's
        // value.
        Event event = PlayFiRadioDotComSDKJNI.fetchNowPlayingMetadata(id, time, acatsServiceError);
        checkError(acatsServiceError);
        return event;
    }

    /**
     * Callers in HttpClient pass a sort by name and an empty string as the second argument.
     */
    protected GenreDataSet queryGenres(String property[], String Id, String Ids[], int ids[], int first, int count) throws RadioDotComException {
        RadioDotComException acatsServiceError = new RadioDotComException();
        GenreDataSet genreDataSet = PlayFiRadioDotComSDKJNI.fetchGenres(property, Id, Ids, ids, first, count, acatsServiceError);
        checkError(acatsServiceError);
        return genreDataSet;
    }

    protected CategoryDataSet queryCategories(String property[], String Id, int ids[], String Ids[], int first, int count) throws RadioDotComException {
        RadioDotComException acatsServiceError = new RadioDotComException();
        CategoryDataSet categoryDataSet = PlayFiRadioDotComSDKJNI.fetchPodcastCategories(property, Id, ids, Ids, first, count, acatsServiceError);
        checkError(acatsServiceError);
        return categoryDataSet;
    }

    protected MarketDataSet queryMarketsByFilter(String property[], String Id, int first, int count, int ids[], String Ids[], String Ids1[], String Ids2[], String Ids3[]) throws RadioDotComException {
        RadioDotComException acatsServiceError = new RadioDotComException();
        MarketDataSet marketDataSet = PlayFiRadioDotComSDKJNI.fetchMarkets(property, Id, first, count, ids, Ids, Ids1, Ids2, Ids3, acatsServiceError);
        checkError(acatsServiceError);
        return marketDataSet;
    }

    protected PodcastDataSet queryPodcasts(final String[] property, final String Id, final int[] ids, final int[] ids2, final int[] ids3, final int[] ids4, final int[] ids5, final int first, final int count, final String Id2) throws RadioDotComException {
        RadioDotComException acatsServiceError = new RadioDotComException();
        PodcastDataSet podcastDataSet = PlayFiRadioDotComSDKJNI.fetchPodcasts(property, Id, ids, ids2, ids3, ids4, ids5, first, count, Id2, acatsServiceError);
        checkError(acatsServiceError);
        return podcastDataSet;
    }

    protected EpisodeDataSet queryEpisodes(final String[] property, final String Id, final String Id2[], final int podcastIDs[], final String Ids[], final String Ids1[], final int sortIDs[], final int first, final int count, final String sortID) throws RadioDotComException {
        RadioDotComException acatsServiceError = new RadioDotComException();
        EpisodeDataSet episodeDataSet = PlayFiRadioDotComSDKJNI.fetchEpisodes(property, Id, Id2, podcastIDs, Ids, Ids1, sortIDs, first, count, sortID, acatsServiceError);
        checkError(acatsServiceError);
        return episodeDataSet;
    }

    /**
     * Returns normally only when no error code was set; any other code makes it throw the very
     * exception object it was given.
     */
    private void checkError(RadioDotComException acatsServiceError) throws RadioDotComException {
        if (acatsServiceError.getErrorEnum() != null) {
            // These eight codes, the unknown error among them, are all treated as a lost
            // connection.
            switch (acatsServiceError.getErrorEnum()) {
                case LIBCURLE_SSL_CONNECT_ERROR:
                case LIBCURLE_OPERATION_TIMEDOUT:
                case PLAYFI_RADIO_DOT_COM_UNKNOWN_ERROR:
                case LIBCURLE_COULDNT_RESOLVE_HOST:
                case PLAYFI_LIBCURLE_CONNECTION_FAILED:
                case PLAYFI_LIB_CURL_SEND_ERROR:
                case PLAYFI_LIB_CURL_RECV_ERROR:
                case PLAYFI_SSL_PEER_UNVERIFIED:
                    // Callers therefore see one code for all of them; a timeout (28) or a send
                    // error (55), for example, reaches them as 6, LIBCURLE_COULDNT_RESOLVE_HOST.
                    acatsServiceError.setErrorEnum(RadioDotComErrorCode.LIBCURLE_COULDNT_RESOLVE_HOST);
                    // Falls back to the current zone when HttpClient has no zone recorded from a
                    // successful play.
                    ZoneId controller = HttpClient.getInstance().getController();
                    // Sends a fixed command id with an empty argument array to that zone before
                    // listeners hear of the failure.
                    PlayerManager.getInstance().dispatchZoneCommand(controller, 9132697, new Object[]{});
                    StationSessionManager.getInstance().setStation(RadioDotComErrorCode.LIBCURLE_COULDNT_RESOLVE_HOST, controller);
                    break;
                // Other codes, such as 404 or 800, keep their value and are thrown without any
                // zone command or notification.
                default:
                    Log.d("RadioDotComAPI", "WE HAVE MISSED SOME ERROR CASE");
            }
            throw acatsServiceError;
        }
    }
}
