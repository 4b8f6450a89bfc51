package com.solrovia.playfi.stubs.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the stream hosts whose playlists TuneIn's media end points name, on loopback:
 * "/x.m3u" answers an M3U playlist (audio/x-mpegurl) and "/x.pls" a PLS playlist
 * (audio/x-scpls), each naming the audio "/x.wav" on {@link AudioStreamServer}; a path that
 * contains "dead" answers 404, as a station whose stream is gone.
 */
public final class TuneInPlaylistServer {

    private static HttpServer server;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private TuneInPlaylistServer() {
    }

    /** The address of a path on this server, starting the server when it is not running. */
    public static synchronized String url(String path) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the playlist stand-in", e);
            }
            server.createContext("/", TuneInPlaylistServer::handle);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        requests.clear();
    }

    /** The playlist paths that were asked for, in order. */
    public static List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String audio = AudioStreamServer.url(path.replaceAll("\\.(m3u|pls)$", ".wav"));
        String type;
        String body;
        if (path.contains("dead")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        } else if (path.endsWith(".pls")) {
            type = "audio/x-scpls";
            body = "[playlist]\nNumberOfEntries=1\nFile1=" + audio + "\nTitle1=Stand-in\nLength1=-1\nVersion=2\n";
        } else {
            type = "audio/x-mpegurl";
            body = "#EXTM3U\n#EXTINF:-1,Stand-in\n" + audio + "\n";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
