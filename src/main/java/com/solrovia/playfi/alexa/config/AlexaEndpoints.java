/*
 * Builds the URLs of the Alexa connected-device service by joining a base URL, an option path
 * segment and a fixed path. The staging switch decides whether an option from
 * AlexaConfigConstants.validOptions or the fixed production segment is used. Because that switch
 * returns false, both staged builders produce production URLs.
 */
package com.solrovia.playfi.alexa.config;

public class AlexaEndpoints {

    /**
     * The base of the Alexa connected-device API, read from the setting playfi.alexa.api_url (a
     * system property); its default is the service's own.
     */
    static String getBaseUrl() {
        return System.getProperty("playfi.alexa.api_url", "https://alexa-api.example");
    }

    public static String createConfigurationUrl(String base, String option) {
        // An empty base skips the option check, so any option passes; otherwise an option not in
        // validOptions throws. Example: base "b" with option "qa" gives
        // "b/qa/alexa-voice-services/connected-devices/configuration/create".
        if (!base.equals("") && !AlexaConfigConstants.validOptions.contains(option)) {
            throw new IllegalArgumentException(String.format("Base [%s] && Option [%s] is not valid!", base, option));

        }
        return String.format("%s/%s/alexa-voice-services/connected-devices/configuration/create", base, option);
    }

    public static String getStatusUpdateUrl() {
        String url;
        if(isStagingEnabled()){
            // Index 3 of validOptions is "engineering", so this depends on the order of the adds
            // in AlexaConfigConstants.
            url =String.format("%s/%s/alexa-voice-services/connected-devices/multi-channel/status-update", getBaseUrl(), AlexaConfigConstants.validOptions.get(3));
        }else {
            url = getBaseUrl() + "/production/alexa-voice-services/connected-devices/multi-channel/status-update";
        }

        return url;
    }

    public static String createStageConfigurationUrl(String option) {
        String url;
        if(isStagingEnabled()){
            if (!AlexaConfigConstants.validOptions.contains(option)) {
                throw new IllegalArgumentException(String.format("Option [%s] is not valid!", option));
            }
            url =String.format("%s/%s/alexa-voice-services/connected-devices/configuration/create", getBaseUrl(), option);
        }else {
            url = getBaseUrl() + "/production/alexa-voice-services/connected-devices/configuration/create";
        }

        return url;
    }

    public static boolean isStagingEnabled() {
       return  false;
    }
}
