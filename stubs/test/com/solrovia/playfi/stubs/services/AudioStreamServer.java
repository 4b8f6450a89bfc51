package com.solrovia.playfi.stubs.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the streaming hosts that a music service's data names (live radio streams,
 * podcast audio) on loopback: every path answers GET and HEAD with a short silent WAV (8 kHz,
 * 16-bit mono, 2 seconds), and the paths asked for are recorded. The music services' shadows
 * turn a data address that starts with "/" into an address of this server. A path given a
 * stream title (a live station's now playing) answers a listener that asks for ICY metadata with
 * that title in-band, after every METAINT bytes of audio, as an Icecast station does.
 */
public final class AudioStreamServer {

    private static final int SAMPLE_RATE = 8000;
    private static final int SECONDS = 2;
    private static final int METAINT = 8192;

    private static volatile int seconds = SECONDS;

    private static HttpServer server;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, String> titles = new ConcurrentHashMap<>();

    private AudioStreamServer() {
    }

    /** The address of a path on this server, starting the server when it is not running. */
    public static synchronized String url(String path) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the audio stream stand-in", e);
            }
            server.createContext("/", AudioStreamServer::handle);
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
        titles.clear();
        seconds = SECONDS;
    }

    /** Sends this StreamTitle (e.g. text="..." TPID="...") in-band on the path until stop. */
    public static void setStreamTitle(String path, String title) {
        titles.put(path, title);
    }

    /** Serves WAVs of this many seconds until stop (a podcast episode long enough to skip within). */
    public static void setSeconds(int length) {
        seconds = length;
    }

    /** The paths that were asked for with GET, in order. */
    public static List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] wav = wav();
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(wav.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        requests.add(exchange.getRequestURI().getPath());
        String title = titles.get(exchange.getRequestURI().getPath());
        if (title == null || !"1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"))) {
            exchange.sendResponseHeaders(200, wav.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(wav);
            }
            return;
        }
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        byte[] meta = Arrays.copyOf(text, (text.length + 15) / 16 * 16);
        exchange.getResponseHeaders().set("icy-metaint", Integer.toString(METAINT));
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = 0; at < wav.length; at += METAINT) {
                out.write(wav, at, Math.min(METAINT, wav.length - at));
                if (at + METAINT <= wav.length) {
                    out.write(meta.length / 16);
                    out.write(meta);
                }
            }
        } catch (IOException ignored) {
            // The listener stopped.
        }
    }

    private static byte[] wav() throws IOException {
        int dataLength = SAMPLE_RATE * 2 * seconds;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + dataLength));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataLength));
        out.write(new byte[dataLength]);
        return bytes.toByteArray();
    }
}
