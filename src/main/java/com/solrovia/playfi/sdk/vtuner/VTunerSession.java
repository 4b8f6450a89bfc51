/*
 * Holds per-device vTuner session data and builds the request URLs and query strings sent to the
 * primary and backup hosts. configure and the setters fill the device fields, and buildQueryParams
 * joins them into an '&'-prefixed parameter string. getLoginQuery puts the session ID in front of
 * that string, and getUrlSuffix returns it unchanged. The four login URL fields are built once
 * from the host settings when the object is created, while the schedule and search getters read
 * the settings on every call.
 */
package com.solrovia.playfi.sdk.vtuner;

/**
 * References getter/setter methods for internal vTuner session information.
 */
class VTunerSession {

    /**
     * Set through setToken and read through getToken; none of the URLs or query strings built here
     * include it.
     */
    private String token;
    /**
     * Stays null until setSessionId is called, and string concatenation then puts "null" into the
     * login query, as in "&token=null&mac=...".
     */
    private String sessionId;

    /**
     * Resolved once at construction, so a host property changed afterwards does not reach these
     * four login URLs.
     */
    private String primaryLoginUrl = new String(primaryHost() + "/setupapp/solrovia/asp/BrowseXML/loginXML.asp");
    private String secondaryLoginUrl = new String(secondaryHost() + "/setupapp/solrovia/asp/BrowseXML/loginXML.asp");
    /**
     * The token variants already carry a '?' parameter, so the '&'-prefixed strings from
     * getLoginQuery or getUrlSuffix attach as further parameters.
     */
    private String primaryTokenLoginUrl = new String(primaryHost() + "/setupapp/solrovia/asp/BrowseXML/loginXML.asp?token=0");
    private String secondaryTokenLoginUrl = new String(secondaryHost() + "/setupapp/solrovia/asp/BrowseXML/loginXML.asp?token=0");
    private String reserved = "";

    /**
     * Not part of buildQueryParams; callers read it through getDeviceId.
     */
    private String deviceId = "";
    private String macAddress = "";
    private String language = "eng";
    private String firmwareVersion = "1.754333";
    private String hardwareVersion = "1.0";

    /**
     * The primary and backup vTuner hosts, read from the settings playfi.vtuner.api_url and
     * playfi.vtuner.backup_url (system properties); their defaults are the service's own.
     */
    static String primaryHost() { return System.getProperty("playfi.vtuner.api_url", "http://solrovia.vtuner.com"); }

    static String secondaryHost() { return System.getProperty("playfi.vtuner.backup_url", "http://solrovia2.vtuner.com"); }

    //---------------------------------------------------------------------------------------------
    // General
    //---------------------------------------------------------------------------------------------

    public void configure(String deviceId, String firmwareVersionString, String hardwareVersionString, VtunerController.Language lang) {
        this.deviceId = deviceId;
        this.firmwareVersion = firmwareVersionString;
        this.hardwareVersion = hardwareVersionString;

        // Maps each listed Language constant to a three-letter code. Any other constant hits
        // default and keeps the previous code, which starts as "eng". A null lang throws
        // NullPointerException here, after the three fields above have already been stored.
        switch (lang) {
            case ENGLISH:
                language = "eng";
                break;
            case FRENCH:
                language = "fre";
                break;
            case CHINESE_TRADITIONAL:
                language = "chi";
                break;
            case CHINESE_SIMPLIFIED:
                language = "chs";
                break;
            case JAPANESE:
                language = "jpn";
                break;
            case KOREAN:
                language = "kor";
                break;
            case PORTUGUESE:
                language = "por";
                break;
            case GERMAN:
                language = "ger";
                break;
            case DUTCH:
                language = "dut";
                break;
            case ITALIAN:
                language = "ita";
                break;
            case SPANISH:
                language = "spa";
                break;
            case RUSSIAN:
                language = "rus";
                break;
            default:
                break;
        }
    }

    protected void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    protected void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    protected String getToken()
    {
        return token;
    }

    public String getSecondaryLoginUrl() {return secondaryLoginUrl;}

    protected String getSecondaryTokenLoginUrl() { return secondaryTokenLoginUrl; }

    protected String getPrimaryTokenLoginUrl() { return primaryTokenLoginUrl;}

    protected String getPrimaryLoginUrl() {return primaryLoginUrl;}

    protected String getDeviceId() {return deviceId;}

    protected String buildQueryParams() {
        // With no setters called this yields "&mac=&dlang=eng&fver=1.754333&hw=1.0". Values are
        // inserted as they are, with no URL encoding, and a null field appears as "null".
        return "&mac=" + macAddress + "&dlang=" + language + "&fver=" + firmwareVersion + "&hw=" + hardwareVersion;
    }

    protected void setToken(String token) { this.token = token; }

    /**
     * The encrypted token of the last login exchange, sent with the login request.
     */
    protected void setSessionId(String sessionId) { this.sessionId = sessionId; }

    /**
     * The login query: the session token, then the device parameters. It starts with '&'.
     */
    protected String getLoginQuery() { return "&token=" + sessionId + buildQueryParams(); }

    /**
     * The device parameters appended to every browse, search and bookmark request.
     */
    protected String getUrlSuffix() { return buildQueryParams(); }

    /**
     * Both key getters return fixed string constants and read no session state.
     */
    protected String getKeyPrimary() { return "VTUNER_KEY_PLACEHOLDER"; }

    protected String getKeySecondary() { return "VTUNER_SECRET_PLACEHOLDER"; }

    /**
     * Schedule and search URLs end in '=' so the caller can append the station ID or search term;
     * the host property is read on every call.
     */
    protected String getScheduleBackupUrl() { return primaryHost() + "/setupapp/solrovia/asp/BrowseXML/schedonnowbackup.asp?stationID="; }

    protected String getScheduleUrl() { return primaryHost() + "/setupapp/solrovia/asp/BrowseXML/schedonnow.asp?stationID="; }

    /**
     * The four search getters differ only in host and in the sSearchtype value, 3 or 4.
     */
    protected String getSearchUrlSecondaryType4() { return secondaryHost() + "/setupapp/solrovia/asp/browsexml/Search.asp?sSearchtype=4&search="; }

    protected String getSearchUrlPrimaryType4() { return primaryHost() + "/setupapp/solrovia/asp/browsexml/Search.asp?sSearchtype=4&search="; }

    protected String getSearchUrlSecondaryType3() { return secondaryHost() + "/setupapp/solrovia/asp/browsexml/Search.asp?sSearchtype=3&search="; }

    protected String getSearchUrlPrimaryType3() { return primaryHost() + "/setupapp/solrovia/asp/browsexml/Search.asp?sSearchtype=3&search="; }

}
