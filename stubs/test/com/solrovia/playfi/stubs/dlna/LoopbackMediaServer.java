/*
 * Each instance binds a UDP socket and an HTTP server to free loopback ports in its constructor,
 * and answers searches on a daemon thread until the socket closes. Content is a flat list of JSON
 * objects tied together by their parent ids, with "0" as the root; Browse and the container
 * childCount both scan that list, and find returns the first object whose id matches. Every served
 * path, control action and matching search is added to a synchronized log, which requests()
 * copies. The SystemUpdateID starts at 1 and rises only through contentChanged(), and Browse also
 * reports it as UpdateID.
 */
package com.solrovia.playfi.stubs.dlna;

import com.solrovia.playfi.stubs.services.ServiceData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for a DLNA/UPnP media server on loopback, answering from stubs/data/dlna.json (or
 * another data file of the same form, for a second server): SSDP
 * M-SEARCH on a UDP port (unicast answer with the description's LOCATION), the device description
 * (a MediaServer with a ContentDirectory service), ContentDirectory Browse (BrowseDirectChildren,
 * paged, DIDL-Lite) and GetSystemUpdateID, and each audio item as a silent 16-bit stereo 44.1 kHz
 * WAV file of the item's seconds. {@link #start()} points the discovery setting of the
 * PlayFiDlnaSDKJNI shadow (playfi.dlna.ssdp, default the SSDP multicast address) at this server;
 * {@link #start(String)} adds a further server to it.
 */
public final class LoopbackMediaServer {

    public static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";
    public static final String MEDIA_SERVER = "urn:schemas-upnp-org:device:MediaServer:1";
    private static final int BYTES_PER_SECOND = 176400;

    private final JSONObject server;
    private final List<JSONObject> objects = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final DatagramSocket ssdp;
    private final HttpServer http;
    private final Thread ssdpThread;
    private volatile int systemUpdateId = 1;

    private LoopbackMediaServer(String dataFile) throws IOException {
        JSONObject data = ServiceData.load(dataFile);
        server = data.optJSONObject("server");
        JSONArray list = data.optJSONArray("objects");
        for (int i = 0; i < list.length(); i++) {
            objects.add(list.optJSONObject(i));
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ssdp = new DatagramSocket(new InetSocketAddress(loopback, 0));
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/description.xml", this::description);
        http.createContext("/cds/control", this::control);
        http.createContext("/media/", this::media);
        http.start();
        ssdpThread = new Thread(this::answerSearches, "LoopbackMediaServer SSDP");
        ssdpThread.setDaemon(true);
        ssdpThread.start();
    }

    /** Starts a server and sets playfi.dlna.ssdp to its SSDP port. */
    public static LoopbackMediaServer start() {
        return start("dlna");
    }

    /**
     * Starts a server answering from stubs/data/&lt;dataFile&gt;.json and adds its SSDP port to
     * playfi.dlna.ssdp, so that a search finds it beside the servers already started.
     */
    public static LoopbackMediaServer start(String dataFile) {
        try {
            LoopbackMediaServer mediaServer = new LoopbackMediaServer(dataFile);
            String others = System.getProperty("playfi.dlna.ssdp");
            System.setProperty("playfi.dlna.ssdp", others == null ? mediaServer.ssdpAddress() : others + "," + mediaServer.ssdpAddress());
            return mediaServer;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the media server stand-in", e);
        }
    }

    public void stop() {
        ssdp.close();
        http.stop(0);
        System.clearProperty("playfi.dlna.ssdp");
    }

    public String ssdpAddress() {
        return "127.0.0.1:" + ssdp.getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String friendlyName() {
        return server.optString("friendlyName");
    }

    /** The stream URL of an audio item, as Browse gives it. */
    public String mediaUrl(String itemId) {
        return baseUrl() + "/media/" + itemId + ".wav";
    }

    /** The length in bytes of the audio (WAV data) that an item streams. */
    public long audioBytes(String itemId) {
        return dataBytes(find(itemId));
    }

    /** The paths requested so far, in order (description, control actions, media). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Changes the content's SystemUpdateID, as a server does when its library changes. */
    public void contentChanged() {
        systemUpdateId++;
    }

    /**
     * Listens only on its own loopback port and answers every matching M-SEARCH at once, ignoring
     * MAN and MX, whereas SSDP devices listen on the multicast group at port 1900 and wait a
     * random delay of up to MX seconds before answering.
     */
    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                ssdp.receive(packet);
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                continue;
            }
            String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            String st = header(request, "ST");
            if (!request.startsWith("M-SEARCH") || st == null) {
                continue;
            }
            if (!st.equals("ssdp:all") && !st.equals("upnp:rootdevice") && !st.equals(MEDIA_SERVER) && !st.equals(CONTENT_DIRECTORY)) {
                continue;
            }
            requests.add("M-SEARCH " + st);
            String answer = "HTTP/1.1 200 OK\r\n"
                    + "CACHE-CONTROL: max-age=1800\r\n"
                    + "EXT:\r\n"
                    + "LOCATION: " + baseUrl() + "/description.xml\r\n"
                    + "SERVER: Linux/1.0 UPnP/1.0 LoopbackMediaServer/1.0\r\n"
                    + "ST: " + st + "\r\n"
                    + "USN: " + server.optString("udn") + "::" + st + "\r\n\r\n";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            try {
                ssdp.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
            } catch (IOException ignored) {
            }
        }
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

    private void description(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        // No context on this server serves the SCPDURL or eventSubURL given here, so both get the
        // HTTP server's 404, while a UPnP device serves its service description and event
        // subscriptions at those URLs.
        String xml = "<?xml version=\"1.0\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>" + MEDIA_SERVER + "</deviceType>"
                + "<friendlyName>" + escape(server.optString("friendlyName")) + "</friendlyName>"
                + "<manufacturer>" + escape(server.optString("manufacturer")) + "</manufacturer>"
                + "<modelName>Loopback</modelName>"
                + "<UDN>" + server.optString("udn") + "</UDN>"
                + "<serviceList><service><serviceType>" + CONTENT_DIRECTORY + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>"
                + "<SCPDURL>/cds/scpd.xml</SCPDURL><controlURL>/cds/control</controlURL>"
                + "<eventSubURL>/cds/event</eventSubURL></service></serviceList></device></root>";
        send(exchange, 200, "text/xml; charset=\"utf-8\"", xml.getBytes(StandardCharsets.UTF_8));
    }

    private void control(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestHeaders().getFirst("SOAPACTION");
        action = action == null ? "" : action.replace("\"", "");
        byte[] body = readAll(exchange.getRequestBody());
        requests.add("/cds/control " + action.substring(action.indexOf('#') + 1));
        String response;
        if (action.endsWith("#GetSystemUpdateID")) {
            response = "<u:GetSystemUpdateIDResponse xmlns:u=\"" + CONTENT_DIRECTORY + "\"><Id>" + systemUpdateId
                    + "</Id></u:GetSystemUpdateIDResponse>";
        } else if (action.endsWith("#Browse")) {
            Document request;
            try {
                request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
            } catch (Exception e) {
                fault(exchange, 402, "Invalid Args");
                return;
            }
            String objectId = text(request, "ObjectID");
            int start = parse(text(request, "StartingIndex"));
            int count = parse(text(request, "RequestedCount"));
            if (!"0".equals(objectId) && find(objectId) == null) {
                fault(exchange, 701, "No such object");
                return;
            }
            // BrowseFlag, Filter and SortCriteria are never read, so a BrowseMetadata request also
            // gets the list of children, whereas ContentDirectory answers it with the object's own
            // metadata.
            List<JSONObject> children = new ArrayList<>();
            for (JSONObject object : objects) {
                if (objectId.equals(object.optString("parent"))) {
                    children.add(object);
                }
            }
            int end = count <= 0 ? children.size() : Math.min(children.size(), start + count);
            StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                    + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
            for (int i = Math.min(start, end); i < end; i++) {
                didl.append(didl(children.get(i)));
            }
            didl.append("</DIDL-Lite>");
            response = "<u:BrowseResponse xmlns:u=\"" + CONTENT_DIRECTORY + "\"><Result>" + escape(didl.toString())
                    + "</Result><NumberReturned>" + Math.max(0, end - start) + "</NumberReturned><TotalMatches>"
                    + children.size() + "</TotalMatches><UpdateID>" + systemUpdateId + "</UpdateID></u:BrowseResponse>";
        } else {
            fault(exchange, 401, "Invalid Action");
            return;
        }
        send(exchange, 200, "text/xml; charset=\"utf-8\"", envelope(response).getBytes(StandardCharsets.UTF_8));
    }

    private String didl(JSONObject object) {
        String id = escape(object.optString("id"));
        String parent = escape(object.optString("parent"));
        String upnpClass = object.optString("class");
        StringBuilder xml = new StringBuilder();
        if (upnpClass.startsWith("object.container")) {
            int childCount = 0;
            for (JSONObject other : objects) {
                if (object.optString("id").equals(other.optString("parent"))) {
                    childCount++;
                }
            }
            xml.append("<container id=\"").append(id).append("\" parentID=\"").append(parent)
                    .append("\" restricted=\"1\" childCount=\"").append(childCount).append("\">");
            xml.append("<dc:title>").append(escape(object.optString("title"))).append("</dc:title>");
            if (object.has("artist")) {
                xml.append("<upnp:artist>").append(escape(object.optString("artist"))).append("</upnp:artist>");
            }
            xml.append("<upnp:class>").append(upnpClass).append("</upnp:class></container>");
        } else {
            xml.append("<item id=\"").append(id).append("\" parentID=\"").append(parent).append("\" restricted=\"1\">");
            xml.append("<dc:title>").append(escape(object.optString("title"))).append("</dc:title>");
            if (object.has("artist")) {
                xml.append("<upnp:artist>").append(escape(object.optString("artist"))).append("</upnp:artist>");
                xml.append("<dc:creator>").append(escape(object.optString("artist"))).append("</dc:creator>");
            }
            if (object.has("album")) {
                xml.append("<upnp:album>").append(escape(object.optString("album"))).append("</upnp:album>");
            }
            xml.append("<upnp:class>").append(upnpClass).append("</upnp:class>");
            if (upnpClass.startsWith("object.item.audioItem")) {
                xml.append("<res protocolInfo=\"http-get:*:audio/wav:*\" duration=\"0:00:")
                        .append(String.format("%02d", object.optInt("seconds"))).append(".000\">")
                        .append(mediaUrl(object.optString("id"))).append("</res>");
            } else {
                xml.append("<res protocolInfo=\"http-get:*:image/jpeg:*\">").append(baseUrl()).append("/media/")
                        .append(id).append(".jpg</res>");
            }
            xml.append("</item>");
        }
        return xml.toString();
    }

    private void media(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String name = path.substring("/media/".length());
        JSONObject object = name.endsWith(".wav") ? find(name.substring(0, name.length() - 4)) : null;
        if (object == null || !object.optString("class").startsWith("object.item.audioItem")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int data = (int) dataBytes(object);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(44 + data);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + data));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeInt(Integer.reverseBytes(44100));
        out.writeInt(Integer.reverseBytes(BYTES_PER_SECOND));
        out.writeShort(Short.reverseBytes((short) 4));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(data));
        out.write(new byte[data]);
        send(exchange, 200, "audio/wav", bytes.toByteArray());
    }

    private static long dataBytes(JSONObject object) {
        return object == null ? 0 : (long) BYTES_PER_SECOND * object.optInt("seconds");
    }

    private JSONObject find(String id) {
        for (JSONObject object : objects) {
            if (object.optString("id").equals(id)) {
                return object;
            }
        }
        return null;
    }

    private static void fault(HttpExchange exchange, int code, String description) throws IOException {
        String fault = "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
                + "<errorDescription>" + description + "</errorDescription></UPnPError></detail></s:Fault>";
        send(exchange, 500, "text/xml; charset=\"utf-8\"", envelope(fault).getBytes(StandardCharsets.UTF_8));
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static String text(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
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

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
