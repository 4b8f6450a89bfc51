package com.solrovia.playfi.stubs.setup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for a new speaker's set-up access point (its soft AP "PlayFiDevice&lt;id&gt;", whose web
 * server the app reaches at http://192.168.0.1/): a loopback HTTP server that answers
 * connection_text.txt with the set-up token, cgi-bin/ssidSelect.cgi with the routers the speaker
 * sees (div.ssid_button_container blocks with security and SSID inputs, as the app's jsoup parser
 * reads them) and takes cgi-bin/upload.cgi's form post (hidden, security, ssid, passkey). After a
 * post the speaker leaves its AP and joins the posted network: the onJoin action runs with the
 * form. start() points the app at this server through the system property playfi.setup.address.
 */
public final class SetupAccessPoint {

    /** The text a speaker's connection_text.txt holds. */
    public static final String TOKEN = "Ae86RX79";

    private final HttpServer server;
    private final List<String[]> routers = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> posts = new CopyOnWriteArrayList<>();
    private volatile String connectionText = TOKEN;
    private volatile Consumer<Map<String, String>> joinAction;

    private SetupAccessPoint() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/connection_text.txt", exchange -> reply(exchange, "text/plain", connectionText));
        server.createContext("/cgi-bin/ssidSelect.cgi", exchange -> reply(exchange, "text/html; charset=UTF-8", routerPage()));
        server.createContext("/cgi-bin/upload.cgi", this::upload);
    }

    /** Starts the access point on a free loopback port and points the app's set-up address at it. */
    public static SetupAccessPoint start() throws IOException {
        SetupAccessPoint ap = new SetupAccessPoint();
        ap.server.start();
        System.setProperty("playfi.setup.address", "127.0.0.1:" + ap.server.getAddress().getPort());
        return ap;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("playfi.setup.address");
    }

    /** A router the speaker lists on its ssidSelect page, e.g. ("HomeNet", "WPA2"). */
    public void addRouter(String ssid, String security) {
        routers.add(new String[]{ssid, security});
    }

    /** Replaces the set-up token, as a device that is not a Play-Fi speaker would. */
    public void setConnectionText(String text) {
        connectionText = text;
    }

    /** Runs after each upload.cgi post, with the posted form. */
    public void onJoin(Consumer<Map<String, String>> action) {
        joinAction = action;
    }

    /** The forms posted to upload.cgi so far, oldest first. */
    public List<Map<String, String>> getPosts() {
        return posts;
    }

    private String routerPage() {
        StringBuilder page = new StringBuilder("<html><body><form action=\"ssidSelect.cgi\">");
        for (String[] router : routers) {
            page.append("<div class=\"ssid_button_container\">")
                    .append("<input type=\"hidden\" name=\"security\" value=\"").append(router[1]).append("\">")
                    .append("<input type=\"submit\" name=\"SSID\" value=\"").append(router[0]).append("\">")
                    .append("</div>");
        }
        return page.append("</form></body></html>").toString();
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : readBody(exchange.getRequestBody()).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        posts.add(form);
        reply(exchange, "text/html; charset=UTF-8", "<html><body>OK</body></html>");
        Consumer<Map<String, String>> action = joinAction;
        if (action != null) {
            action.accept(form);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        return body.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
