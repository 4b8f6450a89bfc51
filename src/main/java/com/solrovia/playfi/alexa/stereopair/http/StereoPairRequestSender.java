/*
 * Builds a ChannelStatusMessage from a credential array and the two speakers' identifiers,
 * serializes it to JSON with Gson and POSTs it over HTTPS to the URL from
 * AlexaEndpoints.getStatusUpdateUrl(). The HTTP status is written into the caller's AtomicInteger,
 * and that same object is returned, so callers can read the status either way. Response and error
 * bodies are read only to be logged. I/O and TLS failures are logged and swallowed, which leaves
 * the counter holding whatever value it had before the call.
 */
package com.solrovia.playfi.alexa.stereopair.http;

import com.google.gson.Gson;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.connectedspeaker.data.ChannelStatusMessage;
import com.solrovia.playfi.alexa.config.AlexaEndpoints;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class StereoPairRequestSender {

    /**
     * Blocks for the whole exchange: up to 30 s to connect and up to 30 s per read. The array
     * needs at least four entries, because indexes 1, 2 and 3 are passed to the message in that
     * order and index 0 is not used here. Each call generates a fresh random UUID as the message's
     * first field.
     */
    public AtomicInteger sendRequest(String logTag, AtomicInteger statusCode, String[] stage_email_userId_creds,
                              String operation, String friendlyLabel, String uuid_left, String uuid_right,
                              String lan_left, String lan_right, String channel_left, String channel_right) {
        HttpsURLConnection conn = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        InputStream errorStream = null;

        try {
            // Create/prepare the channel status object to POST
            ChannelStatusMessage channelStatus = new ChannelStatusMessage(UUID.randomUUID().toString(),
                    stage_email_userId_creds[1], stage_email_userId_creds[2], stage_email_userId_creds[3],
                    operation, friendlyLabel, uuid_left, uuid_right, lan_left, lan_right, channel_left, channel_right);
            Gson serializer = new Gson();
            String statusJson = serializer.toJson(channelStatus);

            // Detect the URL endpoint
            URL url = new URL(AlexaEndpoints.getStatusUpdateUrl());
            Logger.debug(logTag, "sendHttpsPost - URL IS: " + url.toString());

            // Open a connection based on the endpoint
            conn = (HttpsURLConnection) url.openConnection();
            // POST with output enabled; setDoOutput(true) must be set before getOutputStream can
            // be used to write the body.
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Null key and trust managers make the TLS context fall back to the platform defaults;
            // only the random source is supplied here.
            SSLContext sc = SSLContext.getInstance("TLS");
            SecureRandom sr = new SecureRandom();
            sc.init(null, null, sr);
            conn.setSSLSocketFactory(sc.getSocketFactory());

            conn.connect();

            outputStream = conn.getOutputStream();
            // The JSON body is encoded as UTF-8.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(statusJson);
            writer.flush();
            // Closing the writer also closes outputStream, so the close in finally runs on a
            // stream that is already closed.
            writer.close();

            // Blocks until the status line arrives or the 30 s read timeout expires, which throws
            // an IOException.
            int responseCode = conn.getResponseCode();
            Logger.debug(logTag, "sendHttpsPost - The status code is " + responseCode);
            // The status is stored before any body is read, so the caller still sees it if reading
            // the body throws.
            statusCode.set(responseCode);
            // Codes below 400 carry their body on the input stream. For 4xx and 5xx the body is on
            // the error stream, which can be null when the server sent none.
            if (responseCode < HttpsURLConnection.HTTP_BAD_REQUEST) {
                inputStream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();

                // Log the returned message

                Logger.debug(logTag, "sendHttpsPost - error response: '" + sb
                        + "'");
            } else {
                errorStream = conn.getErrorStream();
                if (errorStream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();

                    // Log the returned error message

                    Logger.debug(logTag, "sendHttpsPost - error: '" + sb
                            + "'");
                }
            }
        }
        catch (KeyManagementException | NoSuchAlgorithmException | IOException e) {
            // Something went wrong; the streams are closed below.
            Logger.error(logTag, "Caught an exception!", e);
        }
        finally {
            // All three closes share one try, so an exception from one close skips the closes
            // after it.
            try {
                if (outputStream != null) {
                    Logger.debug(logTag, "Closing outputStream");
                    outputStream.close();
                }

                if (inputStream != null) {
                    Logger.debug(logTag, "Closing inputStream");
                    inputStream.close();
                }

                if (errorStream != null) {
                    Logger.debug(logTag, "Closing errorStream");
                    errorStream.close();
                }
            }
            catch (Exception ioe) {
                Logger.error(logTag, "Exception!", ioe);
            }

        }

        // Hands back the caller's own AtomicInteger, not a copy.
        if (statusCode == null)
        {
            return null;
        } else {
            return statusCode;
        }
    }
}
