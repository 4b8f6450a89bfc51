/*
 * Builds vTuner request URLs from session endpoints and item fields, fetches item lists through
 * VTunerResponseParser with a primary and a backup URL, and maps empty or failed responses to
 * VtunerException codes. Most lookups go through fetchItems, which builds both URLs, splices in an
 * optional search query and returns the items with a header slot at index 0. A null query means
 * browsing, where an empty result throws, while a search returns an empty list. isServerReachable
 * probes a separate URL to choose between UNKNOWN_NETWORK_EXCEPTION and CONNECTION_TIMEOUT.
 */
package com.solrovia.playfi.sdk.vtuner;

import com.solrovia.playfi.sdk.controller.ZoneId;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class VtunerApi {

    protected static URL convertToUrl(String field) {
        try {
            String decode = URLDecoder.decode(field, "UTF-8");
            URL queryUrl = new URL(decode);
            URI uri = new URI(queryUrl.getProtocol(), queryUrl.getUserInfo(),
                    queryUrl.getHost(), queryUrl.getPort(),
                    queryUrl.getPath(), queryUrl.getQuery(),
                    queryUrl.getRef());
            VTunerLog.info("sdk.vtunersdk", "VtunerAPI -  convertToURL() " + uri.toString());
            queryUrl = uri.toURL();
            return queryUrl;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Appends the station id to the type-3 search URLs. If several stations come back, the last
     * one wins.
     */
    protected static VtunerStation getStation(VTunerSession config, VtunerStation station) throws VtunerException {
        String primaryUrl = config.getSearchUrlPrimaryType3() + station.getStationId();
        String secondaryUrl = config.getSearchUrlSecondaryType3() + station.getStationId();
        VtunerStation result = null;
        // fetchItems already throws on an empty browse response, so the null check below catches a
        // response that has items but no station.
        for (Object item : fetchItems(config, primaryUrl, secondaryUrl, null)) {
            if (item instanceof VtunerStation) {
                result = (VtunerStation) item;
            }
        }
        if (result == null) {
            if (isServerReachable()) {
                throw new VtunerException(VTunerErrorCode.UNKNOWN_NETWORK_EXCEPTION);
            }
            throw new VtunerException(VTunerErrorCode.CONNECTION_TIMEOUT);
        }
        return result;
    }

    /**
     * Returns true as soon as a connection to the probe URL opens within 1.5 seconds. No response
     * is read, so any HTTP status counts as reachable. Any exception, a timeout or an unknown host
     * included, gives false.
     */
    protected static boolean isServerReachable() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(System.getProperty("playfi.vtuner.probe_url", "http://radio.service.example")).openConnection();
            connection.setRequestProperty("Connection", "close");
            connection.setConnectTimeout(1500);
            connection.setReadTimeout(1500);
            connection.connect();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Same pattern as getStation, keyed by the on-demand id against the type-4 search URLs.
     */
    protected static Podcast2 getPodcast(VTunerSession config, Podcast2 podcast) throws VtunerException {
        String primaryUrl = config.getSearchUrlPrimaryType4() + podcast.getShowOnDemandId();
        String secondaryUrl = config.getSearchUrlSecondaryType4() + podcast.getShowOnDemandId();
        Podcast2 result = null;
        for (Object item : fetchItems(config, primaryUrl, secondaryUrl, null)) {
            if (item instanceof Podcast2) {
                result = (Podcast2) item;
            }
        }
        if (result == null) {
            if (isServerReachable()) {
                throw new VtunerException(VTunerErrorCode.UNKNOWN_NETWORK_EXCEPTION);
            }
            throw new VtunerException(VTunerErrorCode.CONNECTION_TIMEOUT);
        }
        return result;
    }

    /**
     * Fetches a token and stores it as the session id before the parser fills the vector with the
     * same config. Unlike fetchItems, null entries after the header are kept.
     */
    protected static List<Object> getRootItems(VTunerSession config) throws VtunerException {
        Vector<Object> vector = new Vector<>();
        config.setSessionId(new VTunerResponseParser().fetchToken(config));
        new VTunerResponseParser().loadItems(config, vector);
        List<Object> list = new ArrayList<>();
        if (vector.size() == 0) {
            if (isServerReachable()) {
                throw new VtunerException(VTunerErrorCode.UNKNOWN_NETWORK_EXCEPTION);
            }
            throw new VtunerException(VTunerErrorCode.CONNECTION_TIMEOUT);
        }
        // The first entry is the list header; a null placeholder stands in when it is something else
        try {
            // If the first entry is not a Category2, the cast throws and that entry stays in
            // vector. Index 0 of the result is therefore always the header or null, and items
            // start at index 1.
            list.add((Category2) vector.elementAt(0));
            vector.remove(0);
        } catch (Exception e) {
            list.add(null);
        }
        for (int i = 0; i < vector.size(); i++) {
            list.add(vector.elementAt(i));
        }
        return list;
    }

    /**
     * Asks for items 1 to 100. useSearchTypeOne turns sSearchtype=2 into sSearchtype=1 in both
     * URLs. fetchItems later inserts the query after the empty "&search=".
     */
    protected static List<Object> searchAll(VTunerSession config, RootDirectory scope, String query,
                                            boolean useSearchTypeOne) throws VtunerException {
        String primaryUrl = scope.getSearchUrl();
        String secondaryUrl = scope.getSearchUrlBackup();
        if (useSearchTypeOne) {
            primaryUrl = primaryUrl.replace("sSearchtype=2", "sSearchtype=1");
            secondaryUrl = secondaryUrl.replace("sSearchtype=2", "sSearchtype=1");
        }
        return fetchItems(config, primaryUrl + "&search=&startitems=1&enditems=100",
                secondaryUrl + "&search=&startitems=1&enditems=100", query);
    }

    /**
     * Both adjustments apply only when baseUrl is not blank.
     */
    protected static URL buildUrl(String baseUrl, String suffix) {
        if (org.apache.commons.lang3.StringUtils.isNotBlank(baseUrl)) {
            if (baseUrl.endsWith("asp")) {
                suffix = suffix.replaceFirst("&", "?");
            } else if (baseUrl.endsWith("%")) {
                // escape a trailing percent sign so that decoding keeps it
                int lastIndexOf = baseUrl.lastIndexOf("%");
                baseUrl = new StringBuilder(baseUrl).replace(lastIndexOf, lastIndexOf + 1, "%25").toString();
            }
        }
        return convertToUrl(baseUrl + suffix);
    }

    private static List<Object> fetchItems(VTunerSession config, String primaryUrl, String secondaryUrl,
                                           String query) throws VtunerException {
        Vector<Object> vector = new Vector<>();
        // buildUrl returns null when a URL cannot be built, so either URL may be null from here
        // on.
        URL url = buildUrl(primaryUrl, config.getUrlSuffix());
        URL url1 = buildUrl(secondaryUrl, config.getUrlSuffix());
        if (query != null) {
            // put the encoded query right after "&search="
            try {
                if (url != null) {
                    // 8 is the length of "&search=". Example: "rock & roll" encodes to
                    // "rock+%26+roll", which escapeEcmaScript leaves unchanged, giving
                    // "&search=rock+%26+roll&startitems=1". The URL is built directly, not through
                    // convertToUrl, so these escapes are not decoded again.
                    int index = url.toString().lastIndexOf("&search=") + 8;
                    String withQuery = new StringBuilder(url.toString())
                            .insert(index, org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(URLEncoder.encode(query, "UTF-8"))).toString();
                    url = new URL(withQuery);
                    VTunerLog.debug("sdk.vtunersdk", "VtunerAPI - primaryURL: " + url);
                }
                if (url1 != null) {
                    int index = url1.toString().lastIndexOf("&search=") + 8;
                    String withQuery = new StringBuilder(url1.toString())
                            .insert(index, org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(URLEncoder.encode(query, "UTF-8"))).toString();
                    url1 = new URL(withQuery);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VTunerResponseParser request = new VTunerResponseParser();
        List<Object> list = new ArrayList<>();
        try {
            // If both URLs are null, no request is made and the vector stays empty, so the
            // empty-result rules below apply.
            if (url != null || url1 != null) {
                request.fetchItems(url, url1, vector);
            }
            if (vector.size() == 0) {
                if (query == null) {
                    if (isServerReachable()) {
                        throw new VtunerException(VTunerErrorCode.UNKNOWN_NETWORK_EXCEPTION);
                    }
                    throw new VtunerException(VTunerErrorCode.CONNECTION_TIMEOUT);
                }
                return list;
            }
        } catch (VtunerException e) {
            // a search that cannot reach the server just yields no results
            if (query == null || e.getError() == null || e.getError() != VTunerErrorCode.VTUNER_SERVER_NOT_REACHABLE) {
                handleNetworkError(e);
                throw e;
            }
            return list;
        }
        // The first entry is the list header; a null placeholder stands in when it is something else
        try {
            list.add((Category2) vector.elementAt(0));
            vector.remove(0);
        } catch (Exception e) {
            list.add(null);
        }
        // Null entries are dropped, so only index 0 can hold null.
        for (Object item : vector) {
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    protected static List<Object> getDirectoryItems(VTunerSession config, BrowseRequest directory)
            throws VtunerException {
        return fetchItems(config, directory.getUrlDir(), directory.getUrlDirBackup(), null);
    }

    protected static List<Object> getListItems(VTunerSession config, Category2 listInfo) throws VtunerException {
        return fetchItems(config, listInfo.getUrlPrevious(), listInfo.getUrlPreviousBackup(), null);
    }

    protected static List<Object> getEpisodes(VTunerSession config, Podcast2 podcast) throws VtunerException {
        return fetchItems(config, podcast.getShowOnDemandUrl(), podcast.getShowOnDemandUrlBackup(), null);
    }

    /**
     * The schedule URL is the station id, a literal "X", and the session token as devicegmtoff.
     * Returns the last VtunerShow found, or null if none is found, without throwing.
     */
    protected static VtunerShow getStationDetails(VTunerSession config, VtunerStation station)
            throws VtunerException {
        String primaryUrl = config.getScheduleUrl() + station.getStationId() + "X&devicegmtoff="
                + config.getToken();
        String secondaryUrl = config.getScheduleBackupUrl() + station.getStationId() + "X&devicegmtoff="
                + config.getToken();
        VtunerShow details = null;
        for (Object item : fetchItems(config, primaryUrl, secondaryUrl, null)) {
            VTunerLog.info("sdk.vtunersdk", "vtunerSDK: " + item);
            if (item instanceof VtunerShow) {
                details = (VtunerShow) item;
                VTunerLog.info("sdk.vtunersdk", "vtunerSDK: " + details.getShowName());
            }
        }
        return details;
    }

    /**
     * Joins the URL with the suffix directly and skips buildUrl's adjustments. A null from
     * convertToUrl is passed on to parseDisplayName as it is.
     */
    protected static String fetchString(VTunerSession config, String baseUrl) throws VtunerException {
        URL url;
        try {
            url = convertToUrl(baseUrl + config.getUrlSuffix());
        } catch (Exception e) {
            e.printStackTrace();
            url = null;
        }
        VTunerResponseParser request = new VTunerResponseParser();
        return request.parseDisplayName(url);
    }

    /**
     * Same as searchAll, but asks only for items 1 to 6.
     */
    protected static List<Object> searchPreview(VTunerSession config, RootDirectory scope, String query,
                                                boolean useSearchTypeOne) throws VtunerException {
        String primaryUrl = scope.getSearchUrl();
        String secondaryUrl = scope.getSearchUrlBackup();
        if (useSearchTypeOne) {
            primaryUrl = primaryUrl.replace("sSearchtype=2", "sSearchtype=1");
            secondaryUrl = secondaryUrl.replace("sSearchtype=2", "sSearchtype=1");
        }
        return fetchItems(config, primaryUrl + "&search=&startitems=1&enditems=6",
                secondaryUrl + "&search=&startitems=1&enditems=6", query);
    }

    /**
     * Reports any network failure as a connection timeout.
     */
    private static void handleNetworkError(VtunerException exception) {
        // A null code, or any code other than the four network ones, passes through unchanged and
        // unreported.
        if (exception.getError() != null) {
            switch (exception.getError()) {
                case HOST_IS_UNIDENTIFIED:
                case CONNECTION_TIMEOUT:
                case VTUNER_SERVER_NOT_REACHABLE:
                case UNKNOWN_NETWORK_EXCEPTION: {
                    VTunerErrorCode error = VTunerErrorCode.CONNECTION_TIMEOUT;
                    exception.setError(error);
                    ZoneId zoneId = VtunerController.getInstance().playerHandle;
                    ErrorReporter.getInstance().report(error, zoneId);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
