/*
 * Sets up the HTTP machinery that serves one request on an accepted socket, shared by the
 * listening thread and the per-connection threads. The constructor builds the processor, handler
 * mapping and HttpService only when isChildConnection returns true, so the listening thread keeps
 * null httpService and httpContext. handleConnection binds a socket to a server connection and
 * runs a single request through the given service, logging any failure instead of throwing it.
 */
package com.solrovia.playfi.sdk.webserver;

import cz.msebera.android.httpclient.protocol.HttpService;

import java.io.IOException;
import java.net.Socket;

/**
 *
 * Shared logic between the main web server thread and its child connections.
 *
 */
abstract class BaseWebServerThread extends Thread {

    HttpService httpService;
    cz.msebera.android.httpclient.protocol.BasicHttpContext httpContext;

    /**
     * Called from the base constructor before subclass fields are assigned, so overrides must not
     * depend on subclass state; both shown overrides return constants.
     */
    protected abstract boolean isChildConnection();

    BaseWebServerThread()
    {
        if ( isChildConnection() )
        {
            // The interceptors add the Date, Server, content-length or transfer-encoding, and
            // Connection headers to each response.
            cz.msebera.android.httpclient.protocol.ImmutableHttpProcessor httpProcessor = new cz.msebera.android.httpclient.protocol.ImmutableHttpProcessor(new cz.msebera.android.httpclient.protocol.ResponseDate(), new cz.msebera.android.httpclient.protocol.ResponseServer(), new cz.msebera.android.httpclient.protocol.ResponseContent(), new cz.msebera.android.httpclient.protocol.ResponseConnControl());

            httpContext = new cz.msebera.android.httpclient.protocol.BasicHttpContext();

            cz.msebera.android.httpclient.protocol.UriHttpRequestHandlerMapper httpRegistry = new cz.msebera.android.httpclient.protocol.UriHttpRequestHandlerMapper();
            // The "*" pattern routes every request URI to WebServerRequestHandler.
            httpRegistry.register( "*", new WebServerRequestHandler() );

            // NoConnectionReuseStrategy marks each connection as not kept alive after its
            // response.
            httpService = new HttpService( httpProcessor, new cz.msebera.android.httpclient.impl.NoConnectionReuseStrategy(), new cz.msebera.android.httpclient.impl.DefaultHttpResponseFactory(), httpRegistry );
        }
    }

    static void handleConnection(String TAG, Socket socket, HttpService httpService, cz.msebera.android.httpclient.protocol.BasicHttpContext httpContext )
    {
        try
        {
            WebServerLog.logInfo(TAG, "serverConnection.bind( socket ) - send buffer: " + socket.getSendBufferSize() );

            // 1024 * 512 gives the connection a 524288-byte buffer.
            cz.msebera.android.httpclient.impl.DefaultBHttpServerConnection serverConnection = new cz.msebera.android.httpclient.impl.DefaultBHttpServerConnection(1024 * 512);
            serverConnection.bind(socket);

            WebServerLog.logInfo(TAG, "httpService.handleRequest( serverConnection, httpContext )");
            // Handles exactly one request and response; nothing here loops for further requests on
            // the same socket.
            httpService.handleRequest( serverConnection, httpContext );
            WebServerLog.logInfo(TAG, "httpService.handleRequest( serverConnection, httpContext ) complete");
        }
        catch (cz.msebera.android.httpclient.HttpException e)
        {
            WebServerLog.logException( e );
            WebServerLog.logError(TAG, "HttpException caught", e);
        }
        catch (IOException e)
        {
            WebServerLog.logException( e );
            WebServerLog.logError(TAG, "IOException caught", e);
        }
    }
}
