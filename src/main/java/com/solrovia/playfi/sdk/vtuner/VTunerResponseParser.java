/*
 * Opens HTTP connections to a directory server and turns its XML replies into objects that callers
 * collect in a Vector: Strings for Display text, BrowseRequest, Category2, RootDirectory,
 * VtunerStation, VtunerShow, Podcast2 and VtunerEpisode. openStream is the single entry point to
 * the network and maps every failure to a VtunerException carrying CONNECTION_TIMEOUT or
 * UNKNOWN_NETWORK_EXCEPTION. fetchToken, loadItems and fetchItems try a primary URL and, on either
 * of those codes, a backup URL; parseDisplayName tries only one URL. Each parser walks the
 * document with XmlPullParser and treats the first child of an Item element as its type. The
 * usedBackupLogin field is shared between loadItems, which resets it, and parseItems, which sets
 * it when a login error comes back.
 */
package com.solrovia.playfi.sdk.vtuner;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Vector;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds one piece of per-instance state, so a login started by loadItems and the re-login done
 * inside parseItems see the same flag.
 */
class VTunerResponseParser {

    /**
     * Reset to false at the start of every loadItems call and set to true by parseItems on the
     * first "Login Error" reply, so a second such reply in the same login throws LOGIN_FAILED
     * instead of retrying again.
     */
    private boolean usedBackupLogin = false;

    /**
     * Has no state to set up; the flag starts false by its initializer.
     */
    protected VTunerResponseParser() {

    }

    /**
     * Gets the input stream connection for the url
     *
     * @param  url	requested search string url
     * @return the inputStream stream handler
     * @throws VtunerException if the connection fails or the response is not OK
     *
     */
    protected InputStream openStream( URL url )
            throws VtunerException{
        // Every failure inside, including the VtunerException thrown below for a bad status, is
        // caught by one of the two handlers at the end and replaced by a new VtunerException.
        try{
            // The cast assumes an http or https URL; any other scheme gives a ClassCastException,
            // which the generic handler turns into UNKNOWN_NETWORK_EXCEPTION.
            HttpURLConnection regularConnection = (HttpURLConnection)url.openConnection();

            //Creating a connection with 60 sec connection and read timeout
            regularConnection.setConnectTimeout(60000);
            // 60000 ms is 60 seconds; the read timeout bounds each blocking read on the response
            // stream, not the whole download.
            regularConnection.setReadTimeout(60000);
            // Automatic redirects are turned off for this first request so that 301 and 302 are
            // handled by the code below, which follows exactly one hop.
            regularConnection.setInstanceFollowRedirects(false);
            // Collects every non-200 outcome so that a single throw below covers the bad status,
            // missing Location and failed redirect cases.
            boolean failed = false;
            // getResponseCode sends the request and waits for the status line, so connection and
            // read failures surface here.
            if (regularConnection.getResponseCode() != HttpURLConnection.HTTP_OK){
                // Only 301 and 302 are followed; any other non-200 status, for example 303, 307 or
                // 404, marks the request as failed.
                if(regularConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM ||
                        regularConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP){
                    // StringUtils.isBlank also rejects a Location made only of whitespace, so such
                    // a header is treated like a missing one.
                    if (regularConnection.getHeaderField("Location") != null
                            && !org.apache.commons.lang3.StringUtils.isBlank(regularConnection.getHeaderField("Location"))) {

                        URI source = new URI(url.getProtocol(),
                                url.getUserInfo(),
                                url.getHost(),
                                url.getPort(),
                                url.getPath(),
                            /*Query=*/null,
                                url.getRef());
                        String location = regularConnection.getHeaderField("Location");
                        // The two-argument URL constructor resolves Location against the original
                        // URL: a Location of "c" on a request for path /a/b becomes /a/c on the
                        // same host, while an absolute Location replaces the whole URL.
                        URL newurl = new URL(url, location);
                        System.out.println( "ABCD " + newurl.toExternalForm() );

                        // setInstanceFollowRedirects is not called on this second connection, so
                        // it follows the class-wide HttpURLConnection default for further
                        // redirects.
                        regularConnection = (HttpURLConnection) newurl.openConnection();

                        // A new connection object starts without the timeouts set above, so both
                        // are applied again before the request is sent.
                        regularConnection.setConnectTimeout(60000);
                        regularConnection.setReadTimeout(60000);
                        // Only a 200 from the redirected request counts as success; anything else
                        // fails even if it is another redirect status.
                        if(regularConnection.getResponseCode() != HttpURLConnection.HTTP_OK){
                            failed = true;
                        }
                    } else {
                        failed = true;
                    }

                } else {
                    failed = true;
                }
                // VtunerException is listed in the first handler below, so this
                // UNKNOWN_NETWORK_EXCEPTION leaves the method as CONNECTION_TIMEOUT.
                if(failed){
                    throw new VtunerException(VTunerErrorCode.UNKNOWN_NETWORK_EXCEPTION);
                }
            }
            // The caller owns the returned stream; every caller in this class closes it through
            // closeQuietly once parsing ends.
            return regularConnection.getInputStream();
        }catch (UnknownHostException | SSLPeerUnverifiedException | SocketException | cz.msebera.android.httpclient.conn.ConnectTimeoutException | SocketTimeoutException | VtunerException | SSLProtocolException ex){
            // Lookup, TLS, socket and timeout failures, plus any non-200 status, all come out as
            // CONNECTION_TIMEOUT, which is the code the callers check before trying a backup URL
            // or asking VtunerApi.isServerReachable.
            throw new VtunerException(VTunerErrorCode.CONNECTION_TIMEOUT);//throw CONNECTION_TIMEOUT to retry on backUp URL
        }catch  (Exception ex){
            // e.g. malformed url
            ex.printStackTrace();
            // Remaining failures, for example URISyntaxException from building the URI above or
            // the ClassCastException for a non-HTTP URL, come out as UNKNOWN_NETWORK_EXCEPTION;
            // the callers with a backup URL retry on this code too.
            throw new VtunerException(VTunerErrorCode.UNKNOWN_NETWORK_EXCEPTION);//throw unknown error to retry on backUp URL
        }
    }

    /**
     * Returns the Display text of the first Item whose first child holds the text "Display",
     * returns null when the reply has tags but no such item, and throws NO_DATA_RETURNED when the
     * reply has no tags at all; no backup URL is tried.
     */
    protected String parseDisplayName(URL url) {
        InputStream inputStream;
        try {
            try {
                inputStream = openStream(url);
            } catch (VtunerException ex) {
                // A timeout while VtunerApi.isServerReachable() returns true is reported as
                // VTUNER_SERVER_NOT_REACHABLE. Every other code is rethrown unchanged.
                if (ex.getErrorCode() == VTunerErrorCode.CONNECTION_TIMEOUT && VtunerApi.isServerReachable()) {
                    throw new VtunerException(VTunerErrorCode.VTUNER_SERVER_NOT_REACHABLE);
                } else {
                    throw ex;
                }
            }
            // set once a tag was seen; only a response without tags is reported as an error
            boolean hasTags = false;
            // Assigned only just before the early return inside the loop, so the return after the
            // loop always yields null.
            String retVal = null;

            XmlPullParserFactory xppf = null;
            try {
                xppf = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = xppf.newPullParser();

                // An InputStreamReader built without a charset decodes with the platform default
                // charset, not the encoding named in the XML declaration.
                xpp.setInput(new InputStreamReader(inputStream));

                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // START_DOCUMENT is reported only as the first event, so the else branch runs
                    // once, before any tag, and leaves hasTags false.
                    if (eventType != XmlPullParser.START_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            hasTags = true;
                            String name = xpp.getName();
                            // "Item" is matched ignoring case, but the type text must equal
                            // "Display" exactly. For
                            // <Item><T>Display</T><Display>Hi</Display></Item> nextTag moves to T,
                            // nextText returns "Display", the loop below reads Display=Hi and
                            // stops at the Item end tag, and "Hi" is returned.
                            if (name != null && name.equalsIgnoreCase("Item")) {
                                // nextTag throws XmlPullParserException if non-whitespace text
                                // sits before the first child; the handler below prints it, and
                                // because hasTags is already true the method then returns null.
                                xpp.nextTag();
                                if (xpp.nextText().equals("Display")) {
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    try {
                                        // Each remaining child is stored as name to text until the
                                        // Item end tag; a repeated child name keeps only its last
                                        // value.
                                        while (xpp.nextTag() != XmlPullParser.END_TAG) {
                                            hashMap.put(xpp.getName(), xpp.nextText());
                                        }
                                    } catch (Exception ex) {
                                        // keep the entries read so far
                                    }
                                    VTunerLog.info("sdk.vtunersdk","XMLPARSER - Display " + hashMap.get("Display"));

                                    retVal=hashMap.get("Display");
                                    return retVal;
                                }
                            }
                        }
                    } else {
                        hasTags = false;
                    }
                    // Items whose type is not "Display" are not consumed here, so their remaining
                    // children are visited as ordinary events and ignored unless one is itself
                    // named Item.
                    eventType = xpp.next();
                }
            } catch (IOException ex) {
    // Read and parse errors are printed and swallowed; the outcome is then decided only by whether
    // a tag was seen before the error.
    ex.printStackTrace();
} catch (XmlPullParserException ex) {
    ex.printStackTrace();
} finally {
    // Runs on the early return inside the loop as well, so the stream is closed on every path once
    // it was opened.
    closeQuietly(inputStream);
}
// An empty body or one that fails before its first start tag lands in the throw branch.
if (hasTags) {
    return retVal;
} else {
    throw new VtunerException(VTunerErrorCode.NO_DATA_RETURNED);
}
        }
        catch (Throwable t) {
            // Rethrows the original exception unchanged, including VtunerException, without this
            // method declaring it.
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads an EncryptedToken element from the token login URL, decrypts it with the two session
     * keys, prefixes the device id with its colons removed, and returns that string encrypted with
     * the same cipher.
     */
    protected String fetchToken(VTunerSession session) {
        try {
            InputStream inputStream = null;
            try {
                inputStream =  openStream(VtunerApi.convertToUrl(session.getPrimaryTokenLoginUrl()));
            }
            catch (VtunerException ex) {
                // openStream only ever produces these two codes, so any failure on the primary URL
                // leads to the secondary URL.
                if (ex.getErrorCode() == VTunerErrorCode.CONNECTION_TIMEOUT || ex.getErrorCode() == VTunerErrorCode.UNKNOWN_NETWORK_EXCEPTION) {
                    try{
                        inputStream = openStream(VtunerApi.convertToUrl(session.getSecondaryTokenLoginUrl()));
                    }catch (VtunerException v){
                        // After the backup also times out, a true answer from
                        // VtunerApi.isServerReachable turns the timeout into
                        // VTUNER_SERVER_NOT_REACHABLE; every other code is rethrown as it came.
                        if(v.getErrorCode() == VTunerErrorCode.CONNECTION_TIMEOUT && VtunerApi.isServerReachable()) {
                            throw new VtunerException(VTunerErrorCode.VTUNER_SERVER_NOT_REACHABLE);
                        }else{
                            throw v;
                        }
                    }
                } else {
                    throw ex;
                }
            }
            // Stays empty when the first element is not EncryptedToken or when parsing fails, and
            // is then passed to the cipher unchanged.
            String encryptedToken = "";
            String decryptedToken;
            String encryptedTokenforRequest = "";
            XmlPullParserFactory xppf;
            XmlPullParser xpp;

            try {
                xppf = XmlPullParserFactory.newInstance();
                xpp = xppf.newPullParser();
                xpp.setInput(new InputStreamReader(inputStream));
                // Only the first event after the document start is checked, so the token must be
                // the first element of the reply; its name is matched ignoring case.
                if ((xpp.next() == XmlPullParser.START_TAG) && xpp.getName().equalsIgnoreCase("EncryptedToken")) {
                    encryptedToken = xpp.nextText();
                }
            }
            catch (XmlPullParserException | IOException ex) {
                // A parse or read failure is only printed, so the method still goes on to decrypt
                // and encrypt.
                ex.printStackTrace();
            }
            finally {
                closeQuietly(inputStream);
            }
            VTunerBlowfishJNI cipher = new VTunerBlowfishJNI();

            // The cipher is keyed from the session before any decrypt or encrypt call, and the
            // same keys serve both directions.
            cipher.vTunerBlowfishEngineInit(session.getKeyPrimary(),session.getKeySecondary());
            decryptedToken = cipher.vTunerBlowfishDecrypt(encryptedToken);

            String username = session.getDeviceId();
            // Colons are removed before use, so a device id of "AA:BB:CC" becomes "AABBCC";
            // replaceAll reads ":" as a regular expression, which matches only the colon itself.
            if(username != null && username.contains(":")){
                username = username.replaceAll(":","");
            }

            // The device id comes first and the decrypted token second in the plaintext that is
            // encrypted for the request.
            encryptedTokenforRequest = cipher.vTunerBlowfishEncrypt(username + decryptedToken);

            cipher.release();
            return encryptedTokenforRequest;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Logs in with the session's login URL and query, falls back to the secondary login URL on a
     * network failure, then hands the reply to parseItems, which adds the parsed items to v and
     * closes the stream.
     */
    protected void loadItems(VTunerSession session, Vector<Object> v)
    {
        try {
            InputStream inputStream = null;
            // Resetting here gives each login one retry on the secondary URL when parseItems meets
            // a "Login Error" reply.
            usedBackupLogin = false;
            try {
                // replaceFirst turns only the first "&" into "?", so a login query of "&a=1&b=2"
                // is sent as "?a=1&b=2" after the URL; a query without "&" is appended unchanged.
                inputStream = openStream(VtunerApi.convertToUrl(session.getPrimaryLoginUrl() + session.getLoginQuery().replaceFirst("&", "?")));
            }
            catch (VtunerException ex) {
                // Any failure from openStream carries one of these two codes, so every primary
                // failure is retried on the secondary URL.
                if (ex.getErrorCode() == VTunerErrorCode.CONNECTION_TIMEOUT || ex.getErrorCode() == VTunerErrorCode.UNKNOWN_NETWORK_EXCEPTION) {
                    VTunerLog.info("sdk.vtunersdk","XMLPARSER -  retrying using BACKUP url : " +session.getSecondaryLoginUrl() + session.getLoginQuery().replaceFirst("&", "?"));
                    try {
                        inputStream = openStream(VtunerApi.convertToUrl(session.getSecondaryLoginUrl() + session.getLoginQuery().replaceFirst("&", "?")));
                    }catch (VtunerException retryEx){
                        // Same rule as the other backup paths: a timeout on the backup plus a
                        // reachable server becomes VTUNER_SERVER_NOT_REACHABLE.
                        if(retryEx.getErrorCode() == VTunerErrorCode.CONNECTION_TIMEOUT && VtunerApi.isServerReachable()) {
                            throw new VtunerException(VTunerErrorCode.VTUNER_SERVER_NOT_REACHABLE);
                        }else{
                            throw retryEx;
                        }
                    }
                } else {
                    throw ex;
                }
            }
            // Called only once a stream was opened; the stream is closed inside parseItems.
            parseItems(inputStream, session, v);
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Handles the Display, Dir, Previous and Search item types and ignores all others. A Display
     * item whose text contains "Login Error" causes one re-login on the secondary URL, whose items
     * are parsed recursively into the same vector before the current reply is read to its end.
     */
    private void parseItems(InputStream inputStream , VTunerSession session, Vector<Object> v){
        // Keeps the stream this call was given, because inputStream is reassigned when a re-login
        // opens a new reply; the finally block closes this original, and the recursive call closes
        // the new one.
        final InputStream responseStream = inputStream;
        try {
            XmlPullParserFactory xppf;
            XmlPullParser xpp;

            try {
                xppf = XmlPullParserFactory.newInstance();
                xpp = xppf.newPullParser();
                // A null stream ends the call without touching v; the finally block still runs,
                // and closeQuietly ignores null.
                if (inputStream == null) {
                    return;
                }

                xpp.setInput(new InputStreamReader(inputStream));
                int eventType = xpp.getEventType();
                VTunerLog.info("sdk.vtunersdk", "XMLPARSER - : parseLoginResponse() eventType = " +  eventType);

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType != XmlPullParser.START_DOCUMENT) {
                        // getName is non-null on a START_TAG event, so only the case-insensitive
                        // name test decides which elements are items.
                        if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("Item")) {
                            xpp.nextTag();
                            // The switch compares exact text; an unknown type matches no case,
                            // leaving the parser on the type element's end tag so the rest of that
                            // Item is walked as ordinary events.
                            String itemType = xpp.nextText();
                            switch(itemType){
                                case "Display":
                                {
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    try {
                                        while (xpp.nextTag() != XmlPullParser.END_TAG) {
                                            hashMap.put(xpp.getName(), xpp.nextText());
                                        }
                                    }
                                    catch (Exception ex) {
                                        // keep the entries read so far
                                    }
                                    VTunerLog.info("sdk.vtunersdk", "XMLPARSER - " + hashMap.get("Display"));
                                    // If the item has no Display child, get returns null and
                                    // contains throws NullPointerException, which leaves through
                                    // sneakyThrow.
                                    if(((String) hashMap.get("Display")).contains("Login Error")){
                                        // A second "Login Error" during the same loadItems call
                                        // ends the login with LOGIN_FAILED.
                                        if(usedBackupLogin){
                                            throw new VtunerException(VTunerErrorCode.LOGIN_FAILED);
                                        } else {
                                            // Set before the retry so that a "Login Error" in the
                                            // secondary reply takes the LOGIN_FAILED branch
                                            // instead of recursing again. It is not set when
                                            // loadItems itself fell back to the secondary URL, so
                                            // that URL may be asked twice.
                                            usedBackupLogin = true;
                                            VTunerLog.info("sdk.vtunersdk", "XMLPARSER - Login Failed trying to log in using BACKUP url : " + session.getSecondaryLoginUrl() + session.getLoginQuery().replaceFirst("&", "?"));
                                            try{
                                                // No further fallback here: an openStream failure on
                                                // the secondary URL propagates with its code
                                                // unchanged.
                                                inputStream = openStream(VtunerApi.convertToUrl(session.getSecondaryLoginUrl() + session.getLoginQuery().replaceFirst("&", "?")));
                                            }catch (VtunerException ex){
                                                throw ex;
                                            }
                                            // The recursive call appends to the same vector;
                                            // afterwards the loop continues on the original reply,
                                            // so items after the error item are still added.
                                            parseItems(inputStream, session, v);
                                        }
                                    } else {
                                        // A plain Display text is stored as a String, mixed in the
                                        // vector with the item objects.
                                        v.add(hashMap.get("Display"));
                                    }
                                    break;
                                }

                                case "Dir":
                                {
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    // Unlike the Display case, a parse error here is not caught
                                    // locally, so it ends the whole walk through the handler below
                                    // with the items collected so far.
                                    while (xpp.nextTag() != XmlPullParser.END_TAG) {
                                        hashMap.put(xpp.getName(), xpp.nextText());
                                    }

                                    // Missing children leave the matching fields null; keys such
                                    // as "UrlDirBackUp" must match the element names exactly, case
                                    // included.
                                    BrowseRequest browseRequest = new BrowseRequest();
                                    browseRequest.setTitle((String) hashMap.get("Title"));
                                    browseRequest.setIconTitle((String) hashMap.get("IconTitle"));
                                    browseRequest.setUrlDir((String) hashMap.get("UrlDir"));
                                    browseRequest.setUrlDirBackup((String) hashMap.get("UrlDirBackUp"));

                                    v.addElement(browseRequest);
                                    break;
                                }

                                case "Previous":
                                {
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    while (xpp.nextTag() != XmlPullParser.END_TAG) {
                                        hashMap.put(xpp.getName(), xpp.nextText());
                                    }

                                    Category2 category2 = new Category2();
                                    category2.setUrlPrevious((String) hashMap.get("UrlPrevious"));
                                    category2.setUrlPreviousBackup((String) hashMap.get("UrlPreviousBackUp"));

                                    v.addElement(category2);
                                    break;
                                }

                                case "Search":
                                {
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    while (xpp.nextTag() != XmlPullParser.END_TAG) {
                                        hashMap.put(xpp.getName(), xpp.nextText());
                                    }

                                    // Every search field is copied as text; any field the item
                                    // lacks is set to null.
                                    RootDirectory rootDirectory = new RootDirectory();
                                    rootDirectory.setSearchUrl((String) hashMap.get("SearchURL"));
                                    rootDirectory.setSearchUrlBackup((String) hashMap.get("SearchURLBackUp"));
                                    rootDirectory.setSearchTextbox((String) hashMap.get("SearchTextbox"));
                                    rootDirectory.setSearchCaption((String) hashMap.get("SearchCaption"));
                                    rootDirectory.setSearchButtonGo((String) hashMap.get("SearchButtonGo"));
                                    rootDirectory.setSearchButtonCancel((String) hashMap.get("SearchButtonCancel"));

                                    v.add(rootDirectory);
                                    break;
                                }
                            }
                        }
                    }
                    eventType = xpp.next();
                }
            }
            catch (XmlPullParserException | IOException ex) {
                // Parse errors are printed and swallowed, so a broken or empty reply simply adds
                // fewer items; this method never reports a reply without data.
                ex.printStackTrace();
            }
            finally {
                closeQuietly(responseStream);
            }
        }
        catch (Throwable t) {
            // Lets a VtunerException from the re-login, or a runtime failure such as the
            // NullPointerException above, reach the caller of loadItems.
            throw sneakyThrow(t);
        }
    }

    /**
     * Fetches data from the provided url and parses the resulting data
     *
     * @param uri URL of the requested search string
     * @param retryUrl URL of the backup
     * @param v Object vector containing the data
     *
     * @throws VtunerException if the request fails or the response contains no tags
     */
    protected void fetchItems( URL uri, URL retryUrl, Vector<Object> v)
            throws VtunerException
    {
        // Fetches uri, falling back to retryUrl on a network failure, and adds every recognised
        // item to v; the reply must contain at least one tag or NO_DATA_RETURNED is thrown.
        InputStream inputStream = null;
        // set once a tag was seen; only a response without tags is reported as an error
        boolean hasTags = false;
        try {
            inputStream = openStream(uri);
        }catch (VtunerException ex) {
            // retryUrl must be non-null whenever the first request fails, since the log call below
            // calls toExternalForm on it.
            if (ex.getErrorCode() == VTunerErrorCode.CONNECTION_TIMEOUT || ex.getErrorCode() == VTunerErrorCode.UNKNOWN_NETWORK_EXCEPTION) {

                VTunerLog.info("sdk.vtunersdk","XMLPARSER -  fetch() XML PARSER retrying using BACKUP url : " + retryUrl.toExternalForm());
                try {
                    inputStream = openStream(retryUrl);
                }catch (VtunerException retryEx){
                    // As in the login paths, a timeout on the backup while the server is reachable
                    // becomes VTUNER_SERVER_NOT_REACHABLE; other codes pass through.
                    if(retryEx.getErrorCode() == VTunerErrorCode.CONNECTION_TIMEOUT && VtunerApi.isServerReachable()) {
                        throw new VtunerException(VTunerErrorCode.VTUNER_SERVER_NOT_REACHABLE);
                    }else{
                        throw retryEx;
                    }
                }
            } else {
                throw ex;
            }
        }

        XmlPullParserFactory xppf;
        XmlPullParser xpp;
        try {
            xppf = XmlPullParserFactory.newInstance();
            xpp = xppf.newPullParser();

            xpp.setInput(new InputStreamReader(inputStream));
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType != XmlPullParser.START_DOCUMENT) {
                    // Any start tag, the root element included, marks the reply as holding data,
                    // even when no item is recognised afterwards.
                    if (eventType == XmlPullParser.START_TAG) {
                        hasTags = true;
                        // Errors inside one item are caught here and break out of the document
                        // loop, so the items added before the error stay in v and the method
                        // returns normally because hasTags is already true.
                        try {
                            String name = xpp.getName();
                            VTunerLog.info("sdk.vtunersdk", "XMLPARSER -  fetch() name = " + name);
                            if (name != null) {
                                if (name.equalsIgnoreCase("Item")) {
                                    xpp.nextTag();
                                    String itemType = xpp.nextText();
                                    VTunerLog.info("sdk.vtunersdk", "XMLPARSER -  fetch() itemType = " + itemType);
                                    // Item types are matched by exact text; an unknown type is
                                    // skipped and its remaining children are walked as ordinary
                                    // events.
                                    switch (itemType) {
                                        case "Search": {
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            while (xpp.nextTag() != XmlPullParser.END_TAG) {
                                                hashMap.put(xpp.getName(), xpp.nextText());
                                            }

                                            RootDirectory rootDirectory = new RootDirectory();
                                            rootDirectory.setSearchUrl((String) hashMap.get("SearchURL"));
                                            rootDirectory.setSearchUrlBackup((String) hashMap.get("SearchURLBackUp"));
                                            rootDirectory.setSearchTextbox((String) hashMap.get("SearchTextbox"));
                                            rootDirectory.setSearchCaption((String) hashMap.get("SearchCaption"));
                                            rootDirectory.setSearchButtonGo((String) hashMap.get("SearchButtonGo"));
                                            rootDirectory.setSearchButtonCancel((String) hashMap.get("SearchButtonCancel"));

                                            v.add(rootDirectory);
                                            break;
                                        }

                                        case "Station": {
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            while (xpp.nextTag() != XmlPullParser.END_TAG) {
                                                hashMap.put(xpp.getName(), xpp.nextText());
                                            }
                                            // stations without a mime type are skipped
                                            if(hashMap.get("StationMime") != null) {
                                                // Every field is copied as text from the matching
                                                // child; absent children give null fields.
                                                VtunerStation station = new VtunerStation();
                                                station.setStationId( (String) hashMap.get("StationId"));
                                                station.setStationName((String) hashMap.get("StationName"));
                                                station.setStationUrl((String) hashMap.get("StationUrl"));
                                                station.setStationUrlDash((String) hashMap.get("StationUrlDash"));
                                                station.setStationDesc((String) hashMap.get("StationDesc"));
                                                station.setLogo((String) hashMap.get("Logo"));
                                                station.setLogoPl((String) hashMap.get("LogoPl"));
                                                station.setStationFormat((String) hashMap.get("StationFormat"));
                                                station.setStationLocation((String) hashMap.get("StationLocation"));
                                                station.setStationBandwidth((String) hashMap.get("StationBandWidth"));
                                                station.setStationMime((String) hashMap.get("StationMime"));
                                                station.setRelia((String) hashMap.get("Relia"));
                                                station.setBookmark((String) hashMap.get("Bookmark"));
                                                station.setFreq((String) hashMap.get("Freq"));
                                                station.setBand((String) hashMap.get("Band"));
                                                station.setSocialFb( (String) hashMap.get("SocialFb"));
                                                station.setSocialTw( (String) hashMap.get("SocialTw"));
                                                // Boolean.parseBoolean returns true only for "true"
                                                // in any letter case, so "TRUE" gives true, "yes"
                                                // gives false, and an absent or empty SimF also
                                                // gives false.
                                                if (org.apache.commons.lang3.StringUtils.isNotEmpty((String) hashMap.get("SimF"))) {
                                                    try {
                                                        station.setSimF(Boolean.parseBoolean((String) hashMap.get("SimF")));
                                                    } catch (Exception ex) {
                                                        station.setSimF(false);
                                                    }
                                                } else {
                                                    station.setSimF(false);
                                                }
                                                v.addElement(station);
                                            }
                                            break;
                                        }
                                        case "Display": {
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            try {
                                                while (xpp.nextTag() != XmlPullParser.END_TAG) {
                                                    hashMap.put(xpp.getName(), xpp.nextText());
                                                }
                                            } catch (Exception ex) {
                                                // keep the entries read so far
                                            }
                                            VTunerLog.info("sdk.vtunersdk", "XMLPARSER - " + hashMap.get("Display"));

                                            // Adds the Display text as a String; when the item has
                                            // no Display child this adds null, which a Vector
                                            // accepts.
                                            v.add(hashMap.get("Display"));

                                            break;
                                        }
                                        // Unlike the other cases, a Show may contain a StationInfo
                                        // child with children of its own, so the loop checks each
                                        // child's name before reading text.
                                        case "Show": {
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            int nextTag;
                                            do{
                                                nextTag = xpp.nextTag();
                                                VTunerLog.info("sdk.vtunersdk", "XMLPARSER -  nextTag = " +  nextTag);
                                                if (nextTag != XmlPullParser.END_TAG) {
                                                    VTunerLog.info("sdk.vtunersdk", "XMLPARSER -  xpp.getName() = " + xpp.getName());
                                                    String tagName = xpp.getName();

                                                    // Only the exact name "StationInfo" is treated as
                                                    // nested; any other child is read as plain text.
                                                    if(tagName.equals("StationInfo")){
                                                        // skip the nested station info without ending the show
                                                        int infoTag = xpp.nextTag();

                                                        while (infoTag != XmlPullParser.END_TAG) {
                                                            xpp.getName();
                                                            xpp.nextText();
                                                            infoTag = xpp.nextTag();

                                                        }
                                                        VTunerLog.info("sdk.vtunersdk", "XMLPARSER -  end " + xpp.getName());

                                                    }else{
                                                        // Text of ordinary Show children is kept under its
                                                        // element name; a repeated name keeps the last
                                                        // value.
                                                        hashMap.put(tagName, xpp.nextText());
                                                    }
                                                }
                                            }while (nextTag != XmlPullParser.END_TAG);
                                            VTunerLog.info("sdk.vtunersdk", "XMLPARSER -  end " + xpp.getName());

                                            // Fields named in the map but absent from the Show
                                            // stay null; StationInfo content is never copied.
                                            VtunerShow show = new VtunerShow();
                                            show.setShowId((String) hashMap.get("ShowID"));
                                            show.setShowName((String) hashMap.get("ShowName"));
                                            show.setShowDesc((String) hashMap.get("ShowDesc"));
                                            show.setBookmark((String) hashMap.get("Bookmark"));
                                            show.setLogo((String) hashMap.get("Logo"));
                                            show.setShowStart((String) hashMap.get("ShowStart"));
                                            show.setShowEnd((String) hashMap.get("ShowEnd"));

                                            v.addElement(show);
                                            break;
                                        }
                                        case "ShowOnDemand": {
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            while (xpp.nextTag() != XmlPullParser.END_TAG) {
                                                hashMap.put(xpp.getName(), xpp.nextText());
                                            }

                                            // On-demand items are stored without any filter,
                                            // unlike stations and episodes.
                                            Podcast2 podCast = new Podcast2();
                                            podCast.setShowOnDemandId((String) hashMap.get("ShowOnDemandID"));
                                            podCast.setShowOnDemandName((String) hashMap.get("ShowOnDemandName"));
                                            podCast.setShowOnDemandUrl((String) hashMap.get("ShowOnDemandURL"));
                                            podCast.setShowOnDemandUrlBackup((String) hashMap.get("ShowOnDemandURLBackUp"));
                                            podCast.setBookmarkShow((String) hashMap.get("BookmarkShow"));
                                            podCast.setLogo((String) hashMap.get("Logo"));
                                            podCast.setLogoPl((String) hashMap.get("LogoPl"));

                                            v.addElement(podCast);
                                            break;
                                        }
                                        case "ShowEpisode": {
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            while (xpp.nextTag() != XmlPullParser.END_TAG) {
                                                hashMap.put(xpp.getName(), xpp.nextText());
                                            }
                                            // episodes without a mime type are skipped
                                            if(hashMap.get("ShowMime") != null){
                                                // Fields are filled only once ShowMime is known to
                                                // be present; other absent children give null
                                                // fields.
                                                VtunerEpisode episode = new VtunerEpisode();
                                                episode.setShowEpisodeId((String) hashMap.get("ShowEpisodeID"));
                                                episode.setShowEpisodeName((String) hashMap.get("ShowEpisodeName"));
                                                episode.setShowEpisodeUrl((String) hashMap.get("ShowEpisodeURL"));
                                                episode.setShowEpisodeUrlDash((String) hashMap.get("ShowEpisodeURLDash"));
                                                episode.setBookmarkShow((String) hashMap.get("BookmarkShow"));
                                                episode.setShowEpisodeDesc((String) hashMap.get("ShowEpisodeDesc"));
                                                episode.setShowDesc((String) hashMap.get("ShowDesc"));
                                                episode.setShowFormat((String) hashMap.get("ShowFormat"));
                                                episode.setLang((String) hashMap.get("Lang"));
                                                episode.setCountry((String) hashMap.get("Country"));
                                                episode.setShowMime((String) hashMap.get("ShowMime"));
                                                v.addElement(episode);
                                            }
                                            break;
                                        }
                                        case "Dir": {
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            while (xpp.nextTag() != XmlPullParser.END_TAG) {
                                                hashMap.put(xpp.getName(), xpp.nextText());
                                            }

                                            // Same mapping as in parseItems: missing children give
                                            // null fields, and keys must match the element names
                                            // exactly.
                                            BrowseRequest browseRequest = new BrowseRequest();
                                            browseRequest.setTitle((String) hashMap.get("Title"));
                                            browseRequest.setIconTitle((String) hashMap.get("IconTitle"));
                                            browseRequest.setUrlDir((String) hashMap.get("UrlDir"));
                                            browseRequest.setUrlDirBackup((String) hashMap.get("UrlDirBackUp"));

                                            v.addElement(browseRequest);
                                            break;
                                        }
                                        case "Previous": {
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            while (xpp.nextTag() != XmlPullParser.END_TAG) {
                                                hashMap.put(xpp.getName(), xpp.nextText());
                                            }

                                            // Copies only the previous-page URL and its backup;
                                            // other children are read and dropped.
                                            Category2 category2 = new Category2();
                                            category2.setUrlPrevious((String) hashMap.get("UrlPrevious"));
                                            category2.setUrlPreviousBackup((String) hashMap.get("UrlPreviousBackUp"));

                                            v.addElement(category2);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        catch (IOException ex) {
                            // The break leaves the document loop, not just the switch, so parsing
                            // stops at the first faulty item.
                            ex.printStackTrace();
                            break;
                        }
                        catch (XmlPullParserException ex) {
                            ex.printStackTrace();
                            break;
                        }
                    }
                } else {
                    // START_DOCUMENT is only the first event, so this runs once, before any tag.
                    hasTags = false;
                }
                eventType = xpp.next();
            }
        }
        catch (XmlPullParserException | IOException ex) {
            // Catches failures from creating the parser and from xpp.next between items; they are
            // printed, and the tag check below still decides whether to throw.
            ex.printStackTrace();
        }
        finally {
            // Runs on every path after the stream was opened, including when NO_DATA_RETURNED is
            // thrown below.
            closeQuietly(inputStream);
        }
        // A reply with tags but no recognised items returns normally with v unchanged; only a
        // reply that fails or ends before its first start tag throws.
        if(!hasTags){
            throw new VtunerException(VTunerErrorCode.NO_DATA_RETURNED);
        }
    }

    /**
     * Accepts null and swallows any IOException from close, so callers can use it in finally
     * blocks whatever state the stream is in.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is erased at runtime, so the original Throwable is thrown
        // as is; T is inferred as RuntimeException at the call sites, which therefore need no
        // throws clause, and callers write "throw sneakyThrow(t)" because the method never
        // returns.
        throw (T) thrown;
    }

}
