/*
 * Keeps the servers found, the chosen control URL and the last SystemUpdateID in static fields
 * that every call shares. initNative must run before searchServer and getMediaServerList, and
 * setSelectedMediaServer must run before getMediaContent or isContentModified has a server to ask.
 * Each search runs on its own daemon thread with its own UDP socket. A new search or cleanupNative
 * closes that socket, which ends the loop, and waits up to a second for the thread. Browses and
 * update checks are SOAP POSTs whose XML answers are read with the DOM parser, and the Robolectric
 * resetter clears all of this state between tests.
 */
package com.solrovia.playfi.stubs.shadows;

import com.solrovia.playfi.sdk.dlna.BrowseCategory;
import com.solrovia.playfi.sdk.dlna.BrowseContentId;
import com.solrovia.playfi.sdk.dlna.BrowseContentSuperSet;
import com.solrovia.playfi.sdk.dlna.BrowseResponse;
import com.solrovia.playfi.sdk.dlna.BrowseResultCode;
import com.solrovia.playfi.sdk.dlna.DlnaErrorCode;
import com.solrovia.playfi.sdk.dlna.DlnaException;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.dlna.MediaServer;
import com.solrovia.playfi.sdk.dlna.PlayFiDlnaSDKJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the native library playfidlna (UPnP control point) behind
 * com.solrovia.playfi.sdk.dlna.PlayFiDlnaSDKJNI. searchServer sends SSDP M-SEARCH requests for
 * media servers to the addresses of the setting playfi.dlna.ssdp (host:port, several separated by
 * commas as a multicast group reaches several servers; default the SSDP group 239.255.255.250:1900) and, for 3 seconds in the background, reads each answer's
 * device description; getMediaServerList returns the servers found so far.
 * setSelectedMediaServer takes the server by its UDN; getMediaContent sends it a ContentDirectory
 * Browse (BrowseDirectChildren) and returns the containers and the audio items of the page (other
 * items are left out). isContentModified asks the server's SystemUpdateID and answers true when it
 * changed since the last browse or the server does not answer. Errors are set on the passed
 * DlnaException, or, for a browse that reached no server, as the result's response error.
 */
@Implements(value = PlayFiDlnaSDKJNI.class, isInAndroidSdk = false)
public class ShadowPlayFiDlnaSDKJNI {

    private static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";
    private static final int SEARCH_MILLIS = 3000;
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 10000;

    private static final List<MediaServer> servers = new CopyOnWriteArrayList<>();
    private static volatile Thread searchThread;
    private static volatile DatagramSocket searchSocket;
    private static volatile String controlUrl;
    private static volatile String lastUpdateId;
    private static volatile boolean initialized;

    @Resetter
    public static void reset() {
        cleanupNative();
    }

    @Implementation
    protected static void initNative(ClassLoader classLoader, String ipAddress, DlnaException exceptionObj) {
        initialized = true;
    }

    @Implementation
    protected static void searchServer(DlnaException exceptionObj) {
        if (!initialized) {
            exceptionObj.setErrorEnum(DlnaErrorCode.PLAYFI_INIT_FAILED);
            return;
        }
        stopSearch();
        final DatagramSocket socket;
        final List<InetSocketAddress> targets = new ArrayList<>();
        try {
            String setting = System.getProperty("playfi.dlna.ssdp", "239.255.255.250:1900");
            for (String address : setting.split(",")) {
                int colon = address.lastIndexOf(':');
                targets.add(new InetSocketAddress(InetAddress.getByName(address.substring(0, colon)),
                        Integer.parseInt(address.substring(colon + 1))));
            }
            socket = new DatagramSocket();
            socket.setSoTimeout(200);
        } catch (IOException | RuntimeException e) {
            exceptionObj.setErrorEnum(DlnaErrorCode.PLAYFI_SEARCH_FAILED);
            return;
        }
        searchSocket = socket;
        Thread thread = new Thread(() -> search(socket, targets), "PlayFiDlna SSDP search");
        thread.setDaemon(true);
        searchThread = thread;
        thread.start();
    }

    @Implementation
    protected static void cleanupNative() {
        stopSearch();
        servers.clear();
        controlUrl = null;
        lastUpdateId = null;
        initialized = false;
    }

    @Implementation
    protected static boolean isContentModified() {
        String url = controlUrl;
        if (url == null) {
            return false;
        }
        try {
            Document answer = soap(url, "GetSystemUpdateID", "");
            String id = text(answer.getDocumentElement(), "Id");
            boolean modified = lastUpdateId != null && !lastUpdateId.equals(id);
            lastUpdateId = id;
            return modified;
        } catch (Exception e) {
            return true;
        }
    }

    @Implementation
    protected static MediaServer[] getMediaServerList(DlnaException exceptionObj) {
        if (!initialized) {
            exceptionObj.setErrorEnum(DlnaErrorCode.PLAYFI_INIT_FAILED);
            return null;
        }
        return servers.toArray(new MediaServer[0]);
    }

    /**
     * The arguments come in the order DlnaSingleton.selectMediaServer passes them: name, UDN,
     * service id, device type, the three device URLs (description, control, event), the content
     * service type, then the socket family, port and address.
     */
    @Implementation
    protected static void setSelectedMediaServer(String deviceName, String deviceUdn, String deviceSid,
            String deviceType, String descriptionUrl, String contentControlUrl, String eventUrl, String contentServiceType,
            short sinFamily, short sinPort, long sAddress, DlnaException exceptionObj) {
        String url = null;
        for (MediaServer server : servers) {
            if (server.getDeviceUdn().equals(deviceUdn) && server.getDeviceUrl().length > 1) {
                url = server.getDeviceUrl()[1];
            }
        }
        if (url == null && contentControlUrl != null && !contentControlUrl.isEmpty()) {
            url = contentControlUrl;
        }
        if (url == null) {
            exceptionObj.setErrorEnum(DlnaErrorCode.PLAYFI_SERVER_SELECTION_FAILED);
            return;
        }
        controlUrl = url;
        lastUpdateId = null;
    }

    @Implementation
    protected static BrowseContentSuperSet getMediaContent(String contentID, int startIndex, int maxSearchResults,
            DlnaException exceptionObj) {
        String url = controlUrl;
        if (url == null) {
            exceptionObj.setErrorEnum(DlnaErrorCode.PLAYFI_SERVER_SELECTION_FAILED);
            return null;
        }
        if (contentID == null) {
            exceptionObj.setErrorEnum(DlnaErrorCode.PLAYFI_CONTENTID_NULL);
            return null;
        }
        BrowseContentSuperSet superSet = new BrowseContentSuperSet();
        Document answer;
        try {
            answer = soap(url, "Browse", "<ObjectID>" + escape(contentID) + "</ObjectID>"
                    + "<BrowseFlag>BrowseDirectChildren</BrowseFlag><Filter>*</Filter>"
                    + "<StartingIndex>" + startIndex + "</StartingIndex><RequestedCount>" + maxSearchResults
                    + "</RequestedCount><SortCriteria></SortCriteria>");
        } catch (ConnectException e) {
            superSet.setResponseError(BrowseResultCode.UPNP_SOCKET_CONNECT);
            return superSet;
        } catch (SocketTimeoutException e) {
            superSet.setResponseError(BrowseResultCode.UPNP_SOCKET_READ_WRITE_TIMEOUT);
            return superSet;
        } catch (Exception e) {
            exceptionObj.setErrorEnum(DlnaErrorCode.PLAYFI_BROWSER_ERROR);
            return null;
        }
        Element root = answer.getDocumentElement();
        int numberReturned = parse(text(root, "NumberReturned"));
        int totalMatches = parse(text(root, "TotalMatches"));
        lastUpdateId = text(root, "UpdateID");
        Document didl;
        try {
            didl = parseXml(text(root, "Result").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            superSet.setResponseError(BrowseResultCode.BROWSE_REQUEST_FAILED);
            return superSet;
        }
        List<BrowseContentId> containers = new ArrayList<>();
        List<ItemId> items = new ArrayList<>();
        NodeList children = didl.getDocumentElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element element = (Element) node;
            String upnpClass = text(element, "upnp:class");
            String id = element.getAttribute("id");
            if ("container".equals(element.getTagName())) {
                containers.add(new BrowseContentId(id, text(element, "dc:title"), emptyToNull(text(element, "upnp:albumArtURI")),
                        category(upnpClass)));
            } else if (upnpClass.startsWith("object.item.audioItem")) {
                String artist = text(element, "upnp:artist");
                items.add(new ItemId(id, element.getAttribute("parentID"), text(element, "dc:title"),
                        artist.isEmpty() ? text(element, "dc:creator") : artist, text(element, "upnp:album"),
                        emptyToNull(text(element, "upnp:albumArtURI")), text(element, "res")));
            }
        }
        BrowseResponse response = new BrowseResponse();
        response.setWhichContentId(contentID);
        response.setContentIds(containers.toArray(new BrowseContentId[0]));
        response.setItemIds(items.toArray(new ItemId[0]));
        response.setMaxContentIds(containers.size());
        response.setMaxItemIds(items.size());
        response.setMaxNumberIds(containers.size() + items.size());
        response.setNumberReturn(numberReturned);
        response.setTotalMatch(totalMatches);
        superSet.setBrowseResponse(response);
        if (maxSearchResults > 0 && numberReturned > maxSearchResults) {
            superSet.setResponseError(BrowseResultCode.DATA_MORE_THAN_REQUESTED);
        } else if (containers.isEmpty() && items.isEmpty()) {
            // A page of nothing playable: more may follow further on, or the container has none.
            superSet.setResponseError(numberReturned > 0 && startIndex + numberReturned < totalMatches
                    ? BrowseResultCode.NO_AUDIO_FOUND_FOR_THIS_CALL : BrowseResultCode.NO_AUDIO_FOUND);
        } else {
            superSet.setResponseError(BrowseResultCode.SUCCESS);
        }
        return superSet;
    }

    private static void search(DatagramSocket socket, List<InetSocketAddress> targets) {
        String request = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\n"
                + "ST: urn:schemas-upnp-org:device:MediaServer:1\r\n\r\n";
        byte[] bytes = request.getBytes(StandardCharsets.UTF_8);
        long end = System.currentTimeMillis() + SEARCH_MILLIS;
        long nextSend = 0;
        byte[] buffer = new byte[2048];
        try {
            while (System.currentTimeMillis() < end && !socket.isClosed()) {
                if (System.currentTimeMillis() >= nextSend) {
                    for (InetSocketAddress target : targets) {
                        socket.send(new DatagramPacket(bytes, bytes.length, target));
                    }
                    nextSend = System.currentTimeMillis() + 1000;
                }
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                String answer = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                String location = header(answer, "LOCATION");
                if (answer.startsWith("HTTP/1.1 200") && location != null) {
                    addServer(location, packet.getAddress(), packet.getPort());
                }
            }
        } catch (IOException e) {
            // socket closed by cleanup or a new search
        } finally {
            socket.close();
        }
    }

    private static void addServer(String location, InetAddress address, int port) {
        try {
            Document description = parseXml(get(location));
            Element device = (Element) description.getElementsByTagName("device").item(0);
            String udn = text(device, "UDN");
            for (MediaServer known : servers) {
                if (known.getDeviceUdn().equals(udn)) {
                    return;
                }
            }
            NodeList services = device.getElementsByTagName("service");
            for (int i = 0; i < services.getLength(); i++) {
                Element service = (Element) services.item(i);
                if (!text(service, "serviceType").startsWith("urn:schemas-upnp-org:service:ContentDirectory")) {
                    continue;
                }
                URL base = new URL(location);
                MediaServer server = new MediaServer();
                server.setDeviceName(text(device, "friendlyName"));
                server.setDeviceUdn(udn);
                server.setDeviceType(text(device, "deviceType"));
                server.setDeviceSid(text(service, "serviceId"));
                server.setContentServiceType(text(service, "serviceType"));
                server.setDeviceUrl(new String[]{location, new URL(base, text(service, "controlURL")).toString(),
                        new URL(base, text(service, "eventSubURL")).toString()});
                byte[] ip = address.getAddress();
                server.setSinFamily((short) 2);
                server.setSinPort((short) port);
                server.setSAddress(((ip[3] & 0xffL) << 24) | ((ip[2] & 0xffL) << 16) | ((ip[1] & 0xffL) << 8) | (ip[0] & 0xffL));
                servers.add(server);
                return;
            }
        } catch (Exception e) {
            // a device that does not describe itself is not listed
        }
    }

    private static void stopSearch() {
        DatagramSocket socket = searchSocket;
        if (socket != null) {
            socket.close();
        }
        Thread thread = searchThread;
        if (thread != null) {
            try {
                thread.join(1000);
            } catch (InterruptedException ignored) {
            }
        }
        searchSocket = null;
        searchThread = null;
    }

    private static BrowseCategory category(String upnpClass) {
        if (upnpClass.startsWith("object.container.album")) {
            return BrowseCategory.ALBUM;
        } else if (upnpClass.startsWith("object.container.person")) {
            return BrowseCategory.ARTIST;
        } else if (upnpClass.startsWith("object.container.genre")) {
            return BrowseCategory.GENRE;
        } else if (upnpClass.startsWith("object.container.storageFolder")) {
            return BrowseCategory.STORAGE;
        }
        return BrowseCategory.NONE;
    }

    private static Document soap(String url, String action, String arguments) throws Exception {
        String body = "<?xml version=\"1.0\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\""
                + CONTENT_DIRECTORY + "\">" + arguments + "</u:" + action + "></s:Body></s:Envelope>";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        connection.setRequestProperty("SOAPACTION", "\"" + CONTENT_DIRECTORY + "#" + action + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            connection.disconnect();
            throw new IOException("UPnP error " + connection.getResponseCode() + " for " + action);
        }
        try (InputStream in = connection.getInputStream()) {
            return parseXml(readAll(in));
        }
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        try (InputStream in = connection.getInputStream()) {
            return readAll(in);
        }
    }

    private static Document parseXml(byte[] xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    /** The text of the first element with this tag name (prefix included) under the element. */
    private static String text(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static String emptyToNull(String text) {
        return text.isEmpty() ? null : text;
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
