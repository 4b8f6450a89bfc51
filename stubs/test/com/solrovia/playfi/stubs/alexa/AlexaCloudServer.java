/*
 * Every request is logged as "METHOD path body" before routing. Routing matches on the end of the
 * path, so any prefix reaches an endpoint; other methods get 405, other paths 404, and a create
 * body or first device that is not a JSON object gets 400. The one PKCS12 file that keytool writes
 * is both the server's key and the JVM-wide trust store, and stop() deletes it; the JDK reads
 * those trust properties when it first builds its default SSL context, so they only work if that
 * happens after the first start(). A second start() reuses the running server and only clears the
 * log and sets the URL property again. The certificate fields in the create answer are placeholder
 * text, not a parseable PEM.
 */
package com.solrovia.playfi.stubs.alexa;

import com.amazon.identity.auth.device.StandInAccount;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the Alexa connected-device API (https://alexa-api.example) on loopback, over
 * HTTPS: at start it makes a self-signed certificate for 127.0.0.1 with the JDK's keytool and
 * has the JVM trust it (the javax.net.ssl.trustStore settings, restored by stop()), so the app's
 * connections, which use the platform's default trust, accept it. {@link #start()} sets the app's
 * API setting (playfi.alexa.api_url) to this server.
 *
 * <ul>
 * <li>POST .../connected-devices/configuration/create: the request's token must be the token of
 * the Login with Amazon stand-in account (stubs/data/amazon.json), else 401. The answer gives the
 * first requested device a certificate and the account's email and user id.</li>
 * <li>POST .../connected-devices/multi-channel/status-update: 200.</li>
 * </ul>
 */
public final class AlexaCloudServer {

    private static final String PASSWORD = "standin";

    private static HttpsServer server;
    private static File keyStoreFile;
    private static String[] savedTrustSettings;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private AlexaCloudServer() {
    }

    /**
     * Starts the server (once) and points the app's API setting at it.
     *
     * @return the API base URL, e.g. "https://127.0.0.1:40123"
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                keyStoreFile = makeKeyStore();
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new java.io.FileInputStream(keyStoreFile)) {
                    keyStore.load(in, PASSWORD.toCharArray());
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keyStore, PASSWORD.toCharArray());
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(keyManagers.getKeyManagers(), null, null);

                server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot start the Alexa cloud stand-in", e);
            }
            server.createContext("/", AlexaCloudServer::handle);
            server.start();

            savedTrustSettings = new String[] {System.getProperty("javax.net.ssl.trustStore"),
                    System.getProperty("javax.net.ssl.trustStorePassword"), System.getProperty("javax.net.ssl.trustStoreType")};
            System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        requests.clear();
        String base = "https://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("playfi.alexa.api_url", base);
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            restore("javax.net.ssl.trustStore", savedTrustSettings[0]);
            restore("javax.net.ssl.trustStorePassword", savedTrustSettings[1]);
            restore("javax.net.ssl.trustStoreType", savedTrustSettings[2]);
            keyStoreFile.delete();
        }
        System.clearProperty("playfi.alexa.api_url");
    }

    /** The requests received so far, each as "METHOD path body". */
    public static List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static void restore(String key, String value) {
        if (value != null) {
            System.setProperty(key, value);
        } else {
            System.clearProperty(key);
        }
    }

    private static File makeKeyStore() throws IOException, InterruptedException {
        File file = File.createTempFile("alexa-cloud", ".p12");
        file.delete();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "alexa-cloud", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", file.getAbsolutePath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0 || !file.exists()) {
            throw new IOException("keytool could not make the stand-in certificate");
        }
        return file;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        requests.add(exchange.getRequestMethod() + " " + path + " " + body);
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "{\"message\":\"Method not allowed\"}");
            } else if (path.endsWith("/alexa-voice-services/connected-devices/configuration/create")) {
                create(exchange, new JSONObject(body));
            } else if (path.endsWith("/alexa-voice-services/connected-devices/multi-channel/status-update")) {
                reply(exchange, 200, "{}");
            } else {
                reply(exchange, 404, "{\"message\":\"Not found\"}");
            }
        } catch (JSONException e) {
            reply(exchange, 400, "{\"message\":\"Bad request\"}");
        }
    }

    private static void create(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        JSONObject account = StandInAccount.account();
        String token = account.optString("token", null);
        if (token == null || !token.equals(request.optString("token"))) {
            reply(exchange, 401, "{\"message\":\"Unauthorized\"}");
            return;
        }
        JSONArray requested = request.optJSONArray("devices");
        if (requested == null || requested.length() == 0) {
            reply(exchange, 400, "{\"message\":\"No device\"}");
            return;
        }
        JSONObject device = requested.getJSONObject(0);
        String thingName = device.optString("friendly_name", "Play-Fi Device");

        JSONObject thing = new JSONObject();
        thing.put("Master", true);
        thing.put("thingName", thingName);
        thing.put("thingArn", "arn:standin:thing/" + thingName);
        JSONObject cert = new JSONObject();
        cert.put("certificateId", "standin-certificate-" + thingName);
        cert.put("certificateArn", "arn:standin:cert/" + thingName);
        cert.put("certificatePem", "-----BEGIN CERTIFICATE-----\nSTAND-IN DEVICE CERTIFICATE " + thingName + "\n-----END CERTIFICATE-----");
        JSONObject answered = new JSONObject();
        answered.put("thing", thing);
        answered.put("cert", cert);

        JSONObject response = new JSONObject();
        response.put("devices", new JSONArray().put(answered));
        response.put("email", account.optString("email", "listener@example.com"));
        response.put("user_id", account.optString("userId", "amzn1.account.STANDIN"));
        response.put("root", "-----BEGIN CERTIFICATE-----\nSTAND-IN ROOT CERTIFICATE\n-----END CERTIFICATE-----");
        reply(exchange, 200, response.toString());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
