/*
 * Turns a TuneIn station URL into the list of stream URLs to hand to the player. getStreamUrls
 * first calls detectPlaylistType, which follows up to three redirects, maps the final response's
 * MIME type to a playlist type and records the last Location in the static lastRedirectUrl. Types
 * 1 to 4 are then downloaded again and parsed by readPlaylist and parsePlaylistBody, type 7 yields
 * the recorded redirect, and any other type yields the input URL itself. All connections come from
 * openHttpConnection or openHttpsConnection, which turn automatic redirects off, so each caller
 * follows 301 and 302 itself. isStreamDead is a separate probe that treats anything but a final
 * 200 as dead.
 */
package com.solrovia.playfi.sdk.tunein;

import com.solrovia.playfi.sdk.controller.CertTrustManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * This class is part of the internal PlayFi implementation, and should not be directly accessed
 * by application level code.
 * <p>
 * This class implements a {@link TuneInPlaylistParser} used to parse the various playlist formats
 * supported by TuneIn.
 * <p>
 * Playlist types: 1 = M3U, 2 = PLS, 3 = ASX, 4 = WAX, 5 = HLS, 6 = DASH, 7 = redirected URL,
 * 0 = web content, -1 = time out.
 */

class TuneInPlaylistParser {
    /**
     * Last Location header seen by detectPlaylistType; getStreamUrls clears it, lets detection
     * overwrite it at each hop, then reads it, so every call shares it and it holds only the
     * latest call's redirect.
     */
    private static String lastRedirectUrl = "";

    /**
     * This method reads the playlist for any type other than WebContent
     *
     * @param playList URL of the playlist.
     * @param type     Type of the playlist to read.
     * @return ArrayList Stream URLs parsed from playlist
     */

    private static ArrayList<String> readPlaylist(final String playList, final int type) {
        // Downloads the playlist body, following up to three redirects, and hands it to
        // parsePlaylistBody or a line scan chosen by type; any failure returns the list built so
        // far, usually empty. The readers are declared outside the try so the finally block can
        // close them.
        InputStreamReader fileStreamReader = null;
        BufferedReader bufferedStreamReader = null;
        HttpURLConnection httpUrlConnection1;
        ArrayList<String> streamUrls = new ArrayList<>();
        String streamingUrl = null;
        try {
            // The https and plain branches run the same steps; only the first connection differs,
            // and each redirect hop picks its scheme from its own Location.
            if (playList.startsWith("https://")) {
                httpUrlConnection1 = openHttpsConnection(playList);
                // Redirects are turned off on every connection, so up to three 301/302 hops are
                // followed here, as in detectPlaylistType. Any further redirect response is read as the body.
                for (int hop = 0; hop < 3 && (httpUrlConnection1.getResponseCode() == 301 || httpUrlConnection1.getResponseCode() == 302) &&
                        (httpUrlConnection1.getHeaderField("Location") != null
                                || org.apache.commons.lang3.StringUtils.isBlank(httpUrlConnection1.getHeaderField("Location"))); hop++) {
                    // A 301 or 302 is followed whatever its Location holds; with no Location
                    // header, new URL(null) throws and the catch below returns an empty list.
                    streamingUrl = httpUrlConnection1.getHeaderField("Location");
                    URL url = new URL(streamingUrl);
                    TuneInLogger.logMessage("TuneInPlaylistParser", url.toExternalForm());
                    if (url.toString().startsWith("https://")) {
                        httpUrlConnection1 = openHttpsConnection(url.toString());
                    } else {
                        httpUrlConnection1 = openHttpConnection(url.toString());
                    }
                }
                // The charset comes from the final response's Content-Type, defaulting to UTF-8,
                // and is reused both to decode the body and to re-encode it for line parsing.
                String charSet = getCharset(httpUrlConnection1);
                fileStreamReader = new InputStreamReader(httpUrlConnection1.getInputStream(), charSet);
                StringBuilder inString = new StringBuilder();
                int read = 0;
                char[] byteMessage = new char[1024];
                // Reads in 1024-char chunks until end of stream or until the text passes 102400
                // chars; with full chunks a large body stops after 101 reads at 103424 chars,
                // leaving read positive.
                do {
                    read = fileStreamReader.read(byteMessage);
                    if (read != -1) {
                        inString.append(byteMessage, 0, read);
                    }
                } while ((read != -1) && (inString.length() <= 102400));
                fileStreamReader.close();
                // A response larger than the maximum size is not parsed
                if (read != -1) {
                    return streamUrls;
                }
                String result = inString.toString();
                // Only types 1 to 4 reach here from getStreamUrls; any other value leaves the list
                // empty.
                switch (type) {
                    case 1:
                        TuneInLogger.logMessage("TuneInPlaylistParser", " M3U RESULT  = " + result);
                        streamUrls = parsePlaylistBody(1, result, charSet);
                        break;
                    case 2:
                        TuneInLogger.logMessage("TuneInPlaylistParser", " RESULT  = " + result);
                        // PLS bodies must start with [playlist], ignoring case and surrounding
                        // whitespace; otherwise the list stays empty.
                        if (result.toLowerCase(Locale.ROOT).trim().startsWith("[playlist]")) {
                            streamUrls = parsePlaylistBody(2, result, charSet);
                        }
                        break;
                    case 3:
                        // ASX bodies with a [reference] header are parsed by their Ref1 line;
                        // anything else, such as XML or plain text, is scanned line by line below.
                        if (result.toLowerCase(Locale.getDefault()).trim().startsWith("[reference]")) {
                            streamUrls = parsePlaylistBody(3, result, charSet);
                        } else {
                            bufferedStreamReader = new BufferedReader(
                                    new InputStreamReader(new ByteArrayInputStream(result.getBytes(charSet)), charSet));
                            String strLine = null;
                            while ((strLine = bufferedStreamReader.readLine()) != null) {
                                if (strLine.startsWith("http://")) {
                                    strLine = strLine.replace("http://", "mmsh://");
                                }
                                if (strLine.startsWith("mms")) {
                                    streamUrls.add(strLine);
                                }
                            }
                            bufferedStreamReader.close();
                        }
                        break;
                    case 4:
                        // WAX bodies without a [reference] header give an empty list.
                        if (result.toLowerCase(Locale.getDefault()).trim().startsWith("[reference]")) {
                            streamUrls = parsePlaylistBody(4, result, charSet);
                        }
                        break;
                }
            } else {
                // Plain-HTTP counterpart of the branch above, with identical redirect, size and
                // parsing rules.
                httpUrlConnection1 = openHttpConnection(playList);
                for (int hop = 0; hop < 3 && (httpUrlConnection1.getResponseCode() == 301 || httpUrlConnection1.getResponseCode() == 302) &&
                        (httpUrlConnection1.getHeaderField("Location") != null
                                || org.apache.commons.lang3.StringUtils.isBlank(httpUrlConnection1.getHeaderField("Location"))); hop++) {
                    streamingUrl = httpUrlConnection1.getHeaderField("Location");
                    URL url = new URL(streamingUrl);
                    TuneInLogger.logMessage("TuneInPlaylistParser", url.toExternalForm());
                    if (url.toString().startsWith("https://"))
                        httpUrlConnection1 = openHttpsConnection(url.toString());
                    else
                        httpUrlConnection1 = openHttpConnection(url.toString());
                }
                String charSet = getCharset(httpUrlConnection1);
                fileStreamReader = new InputStreamReader(httpUrlConnection1.getInputStream(), charSet);
                StringBuilder inString = new StringBuilder();
                int read = 0;
                char[] byteMessage = new char[1024];
                do {
                    read = fileStreamReader.read(byteMessage);
                    if (read != -1) {
                        inString.append(byteMessage, 0, read);
                    }
                } while ((read != -1) && (inString.length() <= 102400));
                fileStreamReader.close();
                // A response larger than the maximum size is not parsed
                if (read != -1) {
                    return streamUrls;
                }
                String result = inString.toString();
                switch (type) {
                    case 1:
                        TuneInLogger.logMessage("TuneInPlaylistParser", " M3U RESULT  = " + result);
                        streamUrls = parsePlaylistBody(1, result, charSet);
                        break;

                    case 2:
                        TuneInLogger.logMessage("TuneInPlaylistParser", " RESULT  = " + result);
                        if (result.toLowerCase(Locale.ROOT).trim().startsWith("[playlist]")) {
                            streamUrls = parsePlaylistBody(2, result, charSet);
                        }
                        break;

                    case 3:
                        if (result.toLowerCase(Locale.getDefault()).trim().startsWith("[reference]")) {
                            streamUrls = parsePlaylistBody(3, result, charSet);
                        } else {
                            bufferedStreamReader = new BufferedReader(
                                    new InputStreamReader(new ByteArrayInputStream(result.getBytes(charSet)), charSet));
                            String strLine = null;
                            while ((strLine = bufferedStreamReader.readLine()) != null) {
                                if (strLine.startsWith("http://")) {
                                    strLine = strLine.replace("http://", "mmsh://");
                                }
                                if (strLine.startsWith("mms")) {
                                    streamUrls.add(strLine);
                                }
                            }
                            bufferedStreamReader.close();
                        }
                        break;

                    case 4:
                        if (result.toLowerCase(Locale.getDefault()).trim().startsWith("[reference]")) {
                            streamUrls = parsePlaylistBody(4, result, charSet);
                        }
                        break;
                }
            }

        } catch (Exception exception) {
            // Network errors, bad redirect URLs, unsupported charsets and a missing Content-Type
            // all end here, and the list built so far, normally empty, is returned.
            exception.printStackTrace();
        } finally {
            // The readers may already have been closed in the try block; closing them again does
            // nothing, and close errors are ignored.
            if (fileStreamReader != null) {
                try {
                    fileStreamReader.close();
                } catch (IOException e) {
                }
            }
            if (bufferedStreamReader != null) {
                try {
                    bufferedStreamReader.close();
                } catch (IOException e) {
                }
            }
        }
        return streamUrls;
    }

    /**
     * This method resolves the stream URLs to play for the given playlist URL.
     *
     * @param playList playlist file URL.
     * @return ArrayList containing the stream URLs to play.
     */

    static ArrayList<String> getStreamUrls(final String playList) {

        // Returns one of three things: the parsed stream URLs for playlist types 1 to 4, the last
        // redirect target for type 7, or a one-element list holding the input URL.
        ArrayList<String> streamUrls = new ArrayList<>();
        int type = 0;
        // Cleared before detection so that a Location left by an earlier call cannot be returned
        // for this one.
        lastRedirectUrl = "";

        // Types -1, 0, 5 (HLS) and 6 (DASH) all end in the last branch and play the input URL as
        // is.
        type = detectPlaylistType(playList);

        // Playlist types are fetched twice: once by detection and once by readPlaylist to read the
        // body.
        if ((type == 1) || (type == 2) || (type == 3)
                || (type == 4)) {
            streamUrls = readPlaylist(playList, type);
        } else if ((type == 7) && org.apache.commons.lang3.StringUtils.isNotBlank(lastRedirectUrl)) {
            streamUrls.add(lastRedirectUrl);
        } else {
            // If playlist is an unrecognised type attempt to play it directly anyway.
            streamUrls.add(playList);
        }
        return streamUrls;
    }

    /**
     * Creates, without connecting, a connection with 10-second connect and read timeouts and
     * automatic redirects off so callers see 301 and 302 themselves; the cast assumes an http or
     * https URL.
     */
    private static HttpURLConnection openHttpConnection(final String streamUrl) throws IOException {
        final HttpURLConnection urlConnection = (HttpURLConnection) new URL(streamUrl).openConnection();
        urlConnection.setConnectTimeout(10000);
        urlConnection.setReadTimeout(10000);
        urlConnection.setInstanceFollowRedirects(false);
        return urlConnection;
    }

    /**
     * Same timeouts and redirect setting as openHttpConnection, plus a fresh TLS context on each
     * call whose certificate checks come from CertTrustManager.
     */
    private static HttpsURLConnection openHttpsConnection(final String streamUrl)
            throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        final HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(streamUrl).openConnection();
        urlConnection.setConnectTimeout(10000);
        urlConnection.setReadTimeout(10000);
        urlConnection.setInstanceFollowRedirects(false);

        // Host names are still checked with the platform default verifier, separately from the
        // trust manager set below.
        javax.net.ssl.HostnameVerifier hostnameVerifier = javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier();
        urlConnection.setHostnameVerifier(hostnameVerifier);

        SSLContext sc;
        sc = SSLContext.getInstance("TLS");
        TrustManager[] tmlist = {new CertTrustManager()};
        // The null key managers and SecureRandom let the TLS provider pick its defaults.
        sc.init(null, tmlist, null);

        SSLSocketFactory sslSocketFactory = sc.getSocketFactory();
        urlConnection.setSSLSocketFactory(sslSocketFactory);

        return urlConnection;
    }

    /**
     * Returns a playlist type code from the class Javadoc by requesting the URL, following up to
     * three redirects and matching the final MIME type, and records each redirect in
     * lastRedirectUrl.
     */
    private static int detectPlaylistType(final String playList) {
        boolean resp = true;
        boolean redirectionFound = false;
        HttpURLConnection httpUrlConnection1 = null;
        try {
            // mms URLs are not requested at all and report 0, so getStreamUrls plays them
            // directly; a null playList passes this check, throws on the next line, and the
            // generic catch turns that into 0.
            if (playList != null && playList.startsWith("mms")) {
                return 0;
            }

            if (playList.startsWith("https://")) {
                httpUrlConnection1 = openHttpsConnection(playList);
            } else {
                httpUrlConnection1 = openHttpConnection(playList);
            }

            // Each pass follows at most one 301 or 302, so at most three hops happen; a fourth
            // redirect leaves a 301 or 302 response that is not classified.
            int depth = 3;

            do {
                if ((httpUrlConnection1.getResponseCode() == 301 || httpUrlConnection1.getResponseCode() == 302) &&
                        (httpUrlConnection1.getHeaderField("Location") != null
                                || org.apache.commons.lang3.StringUtils.isBlank(httpUrlConnection1.getHeaderField("Location")))) {
                    // This is written before the URL is parsed, so a missing Location leaves null
                    // here; new URL then throws after redirectionFound is set, giving 7 with a
                    // null redirect, and getStreamUrls falls back to the input URL.
                    lastRedirectUrl = httpUrlConnection1.getHeaderField("Location");

                    TuneInLogger.logMessage("TuneInPlaylistParser", "FOUND Redirected Found depth = " + depth + " URL = " + lastRedirectUrl);
                    redirectionFound = true;
                    URL url = new URL(lastRedirectUrl);
                    TuneInLogger.logMessage("TuneInPlaylistParser", url.toExternalForm());
                    // The previous connection is released before the next hop is opened.
                    httpUrlConnection1.disconnect();
                    if (lastRedirectUrl.startsWith("https://")) {
                        httpUrlConnection1 = openHttpsConnection(lastRedirectUrl);
                    } else {
                        httpUrlConnection1 = openHttpConnection(lastRedirectUrl);
                    }
                }
                TuneInLogger.logMessage("TuneInPlaylistParser", "Redirected getResponseCode" + httpUrlConnection1.getResponseCode());
                depth--;
            } while (depth > 0 && (httpUrlConnection1.getResponseCode() == 301 || httpUrlConnection1.getResponseCode() == 302));

            // Only a final 200 with a Content-Type is classified; a 404, for example, gives 0, or
            // 7 if a redirect led there.
            if (httpUrlConnection1.getResponseCode() == 200) {
                String contentType = httpUrlConnection1.getContentType();
                if (contentType != null) {
                    String mimeType = null;
                    // The MIME type is the part before the first semicolon, trimmed, and is
                    // matched exactly and case-sensitively: "audio/x-mpegurl; charset=utf-8" gives
                    // 1, while "Audio/X-MpegURL" matches nothing and gives 0 or 7.
                    if (contentType.split(";")[0] != null)
                        mimeType = contentType.split(";")[0].trim();
                    else
                        mimeType = "";

                    TuneInLogger.logMessage("TuneInPlaylistParser", " URL : " + playList + "contentType = " + contentType + " mimeType : " + mimeType);
                    // Get Plain M3U PlaylistType
                    if (mimeType.equals("audio/x-mpegurl") || mimeType.equals("audio/mpegurl")) {
                        return 1;
                    }

                    // Get Plain PLS Playlist URL
                    if (mimeType.equals("audio/x-scpls")
                            || mimeType.equals("application/pls+xml")
                            || mimeType.equals("audio/scpls")
                            || mimeType.equals("application/octet-stream")) {
                        // application/octet-stream counts as PLS, so such a response is downloaded
                        // again and yields URLs only if its body starts with [playlist].
                        return 2;
                    }

                    // Get Plain WAX Playlist URL
                    if (mimeType.equals("audio/x-ms-wax")) {
                        return 4;
                    }

                    // Get HLS type URL
                    if (mimeType.equals("application/x-mpegurl")
                            || mimeType.equals("application/vnd.apple.mpegurl")) {
                        // HLS and DASH codes are never parsed; getStreamUrls passes their URL
                        // through.
                        return 5;
                    }

                    // Get Dash type URL
                    if (mimeType.equals("application/dash+xml")) {
                        return 6;
                    }

                    // Get ASX Type URL
                    if (mimeType.equals("video/x-ms-asf") ||
                            mimeType.equals("text/html") ||
                            mimeType.equals("text/plain")
                            ) {
                        // text/html and text/plain are treated as ASX and go through the
                        // [reference] or line-scan path in readPlaylist.
                        return 3;
                    }
                }
            }
        } catch (SocketException | SocketTimeoutException | cz.msebera.android.httpclient.conn.ConnectTimeoutException e) {
            // Connection failures and time outs are reported as -1
            e.printStackTrace();
            // Only these failures produce -1; any other exception keeps resp true and ends in 0 or
            // 7.
            resp = false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This disconnect runs on every return path, including the early type returns inside
            // the try block.
            if (httpUrlConnection1 != null) {
                httpUrlConnection1.disconnect();
            }
        }

        if (resp == false) {
            TuneInLogger.logError("TuneInPlaylistParser", "There was time out while getting the playlist type");
            return -1;
        } else {
            // 7 is returned only when a redirect was followed and no MIME type matched, since a
            // matched type is returned first.
            if (redirectionFound)
                return 7;
            else
                return 0;
        }
    }

    /**
     * This method parses the body of the playlist file downloaded.
     *
     * @param type       playlist type.
     * @param bodyResult body of the downloaded file
     * @param charset    character encoding to use while parsing.
     * @return Array of stream URLs parsed from downloaded file.
     */

    private static ArrayList<String> parsePlaylistBody(final int type, final String bodyResult, String charset) throws IOException {
        // Splits the body into lines and keeps the URLs that the given type's rule accepts; types
        // other than 1 to 4 give an empty list, and decoding failures propagate to readPlaylist.
        BufferedReader bufferedReader = null;
        ArrayList<String> streamUrls = new ArrayList<>();

        try {
            // The string is encoded back to bytes in the same charset only so that BufferedReader
            // can split it on \n, \r and \r\n.
            bufferedReader = new BufferedReader(
                    new InputStreamReader(new ByteArrayInputStream(bodyResult.getBytes(charset)), charset));
            String strLine = null;
            while ((strLine = bufferedReader.readLine()) != null) {
                switch (type) {
                    case 1:
                        TuneInLogger.logMessage("TuneInPlaylistParser", "M3U LINE  = " + strLine);
                        if (strLine.startsWith("http://")
                                || strLine.startsWith("https://")) {
                            TuneInLogger.logMessage("TuneInPlaylistParser", " M3U URL = " + strLine + " ADD to Array of PlaybackURL's ");
                            streamUrls.add(strLine);
                        }
                        break;

                    case 2:
                        if (strLine.toLowerCase(Locale.ROOT).startsWith("file")) {
                            String stream = strLine.substring((strLine.indexOf('=') + 1));
                            TuneInLogger.logMessage("TuneInPlaylistParser", " PLS LINE  = " + stream);
                            if (stream.startsWith("http://")
                                    || stream.startsWith("https://")) {
                                TuneInLogger.logMessage("TuneInPlaylistParser", "PLS URL = " + stream + " ADD to Array of PlaybackURL's ");
                                streamUrls.add(stream);
                            }
                        }
                        break;

                    case 4:
                    case 3:
                        // ASX and WAX take only Ref1 lines, so Ref2 and later entries are ignored.
                        if (strLine.toLowerCase(Locale.getDefault()).startsWith("ref1=")) {
                            String stream = strLine.substring((strLine.indexOf('=') + 1));
                            TuneInLogger.logMessage("TuneInPlaylistParser", "WAX LINE  = " + stream);
                            if (stream.startsWith("http://")) {
                                stream = stream.replace("http://", "mmsh://");
                                TuneInLogger.logMessage("TuneInPlaylistParser", " WAX URL = " + stream + " Replaced & ADDED to Array of PlaybackURL's ");
                            }
                            // Values in any other scheme, including https or an empty value, are
                            // added unchanged.
                            streamUrls.add(stream);
                        }
                        break;

                    default:
                        break;
                }
            }

            bufferedReader.close();
        } catch (IOException e) {
            // The IOException is rethrown, and the finally block closes the reader on its way out.
            throw e;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }

        return streamUrls;
    }

    /**
     * This method test if the provided playlist is a dead or not
     *
     * @param playList URL of the playlist.
     * @return boolean playlist dead or not.
     */
    static boolean isStreamDead(final String playList) {
        // Reports a stream alive only when it answers 200, either directly or after a single
        // redirect; any other code, a second redirect or any exception counts as dead.
        HttpURLConnection httpUrlConnection1 = null;

        try {
            String streamingUrl = playList;

            if (playList != null && playList.startsWith("mms://")) {
                streamingUrl = playList.replace("mms://", "http://");
            }

            if (streamingUrl.startsWith("https://")) {
                httpUrlConnection1 = openHttpsConnection(streamingUrl);
            } else {
                httpUrlConnection1 = openHttpConnection(streamingUrl);
            }

            // Follows one redirect only, so a 302 to a URL that itself returns 302 is reported
            // dead.
            if ((httpUrlConnection1.getResponseCode() == 301 || httpUrlConnection1.getResponseCode() == 302) &&
                    (httpUrlConnection1.getHeaderField("Location") != null
                            || org.apache.commons.lang3.StringUtils.isBlank(httpUrlConnection1.getHeaderField("Location")))) {
                streamingUrl = httpUrlConnection1.getHeaderField("Location");
                URL url = new URL(streamingUrl);
                TuneInLogger.logMessage("TuneInPlaylistParser", url.toExternalForm());
                httpUrlConnection1.disconnect();
                if (streamingUrl.startsWith("https://")) {
                    httpUrlConnection1 = openHttpsConnection(streamingUrl);
                } else {
                    httpUrlConnection1 = openHttpConnection(streamingUrl);
                }
            }


            if (httpUrlConnection1.getResponseCode() == 200) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpUrlConnection1 != null) {
                httpUrlConnection1.disconnect();
            }
        }

        return true;
    }

    /**
     * This method parses for a character encoding specified in the provided URLConnection.
     * If there is an encoding specified with a charset parameter, this method extracts and returns it.
     * If there is no charset parameter, it returns the default encoding, UTF-8.
     *
     * @param urlConnection the connection being evaluated for character encodings
     * @return the character encoding
     */
    static private String getCharset(URLConnection urlConnection) {
        // A null connection is rejected here; a connection with no Content-Type makes the split
        // below throw NullPointerException, which readPlaylist's catch absorbs.
        if (urlConnection == null) {
            throw new IllegalArgumentException("URLConnection may not be null");
        }

        String charset = null;
        // Scans every ';'-separated parameter, so the last charset= wins: "text/plain;
        // charset=ISO-8859-1" gives ISO-8859-1, with the name in its original case.
        for (String param : urlConnection.getContentType().split(";")) {

            param = param.trim();
            if (param.toLowerCase(Locale.getDefault()).startsWith("charset=")) {
                charset = param.substring("charset=".length());
            }
        }

        if (charset == null) {
            charset = "UTF-8";
        }

        return charset;
    }
}
