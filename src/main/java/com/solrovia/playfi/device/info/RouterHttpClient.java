package com.solrovia.playfi.device.info;

import com.solrovia.playfi.sdk.controller.SecurityType;
import com.solrovia.playfi.sdk.controller.WifiNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouterHttpClient {

    // US-ASCII Percent Encodings
    private static final Map<String, String> percentEncodings;

    static {
        // Static initialize the Map
        percentEncodings = new HashMap<>();
        percentEncodings.put("%", "%25");
        percentEncodings.put("&", "%26");
        percentEncodings.put("+", "%2B");
        percentEncodings.put(",", "%2C");
        percentEncodings.put(" ", "+");
        percentEncodings.put("$", "%24");
        percentEncodings.put("'", "%27");
        percentEncodings.put("/", "%2F");
        percentEncodings.put(":", "%3A");
        percentEncodings.put(";", "%3B");
        percentEncodings.put("=", "%3D");
        percentEncodings.put("?", "%3F");
        percentEncodings.put("@", "%40");
        percentEncodings.put("\"", "%22");
        percentEncodings.put("<", "%3C");
        percentEncodings.put(">", "%3E");
        percentEncodings.put("#", "%23");
        percentEncodings.put("{", "%7B");
        percentEncodings.put("}", "%7D");
        percentEncodings.put("|", "%7C");
        percentEncodings.put("\\", "%5C");
        percentEncodings.put("^", "%5E");
        percentEncodings.put("~", "%7E");
        percentEncodings.put("]", "%5D");
        percentEncodings.put("[", "%5B");
        percentEncodings.put("`", "%60");
        percentEncodings.put("!", "%21");
    }

    public static String urlEncode(String data) {

        // Use string builder
        StringBuilder result = new StringBuilder();

        // Loop through all chars
        for (int i = 0; i < data.length(); i++) {
            // Current char
            String current = "" + data.charAt(i);

            // If this has to be esc'd
            if (percentEncodings.containsKey(current)) {
                // Append new esc code
                result.append(percentEncodings.get(current));
            } else {
                // Append original char
                result.append(current);
            }
        }
        // Return escaped string
        return result.toString();
    }

    /**
     * Function to parse HTML response of ssidSelection page, and return a list of routers.
     *
     * @param url       URL String which specifies the URL to connect to the router's ssidSelection page.
     * @return {@code List&lt;WifiNetworkInfo&gt;} that represents the routers found on the ssidSelection page. Returns null if error occurs or no router was found.
     */
    public static List<WifiNetworkInfo> fetchRouterNetworks(String url) {
        List<WifiNetworkInfo> routers = new ArrayList<>();

        try {
            // Try to connect to ssid selection page of router and get html
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30000);
            String result = readStream(connection.getInputStream());
            int responseCode = connection.getResponseCode();
            connection.disconnect();

            // If response succeeded, parse the page for the router list
            if (responseCode == 200 && result != null) {
                // Parse the page and walk through the ssid button containers
                for (org.jsoup.nodes.Element element1 : org.jsoup.Jsoup.parse(result).body().getElementsByClass("ssid_button_container")) {
                    String security = "";
                    String ssid = "";

                    for (org.jsoup.nodes.Node element : element1.getElementsByTag("input")) {
                        String name = element.attr("name");
                        String value = element.attr("value");

                        // Check for security value
                        if (name.contains("security")) {
                            security = value;
                        }
                        // Check for ssid value
                        else if (name.contains("SSID")) {
                            ssid = value;
                        }
                    }

                    // Logging
                    SetupLogger.logDebug("JsoupUtility", "Security : " + security);
                    SetupLogger.logDebug("JsoupUtility", "SSID : " + ssid);

                    // If good set of security and ssid
                    if (ssid.length() > 0 && security.length() > 0 && !ssid.contains("PlayFi2Device") && !ssid.contains("PlayFiDevice") && !ssid.equalsIgnoreCase("IE: IEEE 802.11i/WPA2 Version 1")) {
                        // Add router representation
                        try {
                            routers.add(new WifiNetworkInfo(ssid, SecurityType.valueOf(security)));
                        } catch (IllegalArgumentException e) {
                            SetupLogger.logDebug("JsoupUtility", "Unknown security : " + security);
                        }
                    }
                }

                // Add check that at least some routers were found
                if (routers.size() > 0) {
                    return routers;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Return null if connection or parsing failed
        return null;
    }

    /**
     * This function reads and parses data from an InputStream.
     *
     * @param stream    InputStream to read from.
     * @return Returns a String representing the data from the InputStream.
     */
    private static String readStream(InputStream stream) {
        try (BufferedReader rd = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Return null as error case
        return null;
    }

    /**
     * This function connects to a given url and sends the specified wifi credentials to it.
     *
     * @param url           URL String which specifies the URL to connect to.
     * @param SSID          String to attempt to connect to.
     * @param passkey       String to use in encryption protocol.
     * @param security      String representing the encryption protocol for the SSID.
     * @param shouldHide    String representing whether we're to attempt to connect to a hidden router.
     */
    public static void sendCredentials(String url, String SSID, String passkey, String security, String shouldHide) {
        try {
            // Define connection
            org.jsoup.Connection connection = org.jsoup.Jsoup.connect(url);
            connection.timeout(30000);
            connection.method(org.jsoup.Connection.Method.POST);

            // Construct post data
            String theData = "";
            if (!org.jsoup.internal.StringUtil.isBlank(shouldHide)) {
                theData += "hidden=" + urlEncode(shouldHide);
            }

            if (theData.length() != 0) {
                theData += "&security=" + urlEncode(security);
            } else {
                theData += "security=" + urlEncode(security);
            }

            theData += "&ssid=" + urlEncode(SSID);
            theData += "&passkey=" + urlEncode(passkey);

            // Bind data
            connection.requestBody(theData);

            // Define key-value pairs for headers
            Map<String, String> map_headers = new HashMap<>();
            map_headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            map_headers.put("Content-Length", String.valueOf(theData.getBytes(StandardCharsets.UTF_8).length));
            connection.headers(map_headers);

            // Try to make connection
            if (connection.execute() != null) {
                SetupLogger.logDebug("JsoupUtility", "Send Credentials Success");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SetupLogger.logDebug("JsoupUtility", "Send Credentials Failure : " + e.getLocalizedMessage());
        }
    }
}
