package com.solrovia.playfi.sdk.webserver;

import d.a.a.a.n.q;

import java.io.IOException;
import java.net.Socket;

/**
 *
 * Shared logic between the main web server thread and its child connections.
 *
 */
abstract class BaseWebServerThread extends Thread {

    q httpService;
    d.a.a.a.n.a_2 httpContext;

    protected abstract boolean isChildConnection();

    /**
     * Runs before the subclass constructor, so isChildConnection must return a constant. Only
     * child connections build httpService and httpContext; the accepting thread leaves them null.
     */
    BaseWebServerThread()
    {
        if ( isChildConnection() )
        {
            d.a.a.a.n.r httpProcessor = new d.a.a.a.n.r(new d.a.a.a.n.y(), new d.a.a.a.n.z(), new d.a.a.a.n.x(), new d.a.a.a.n.w());

            httpContext = new d.a.a.a.n.a_2();

            d.a.a.a.n.A httpRegistry = new d.a.a.a.n.A();
            // "*" routes every request path to the one handler.
            httpRegistry.a( "*", new WebServerRequestHandler() );

            httpService = new q( httpProcessor, new d.a.a.a.i.j(), new d.a.a.a.i.g_2(), httpRegistry );
        }
    }

    /**
     * Serves the request on the socket and returns. HTTP and I/O exceptions are logged and not
     * rethrown.
     */
    static void handleConnection(String TAG, Socket socket, q httpService, d.a.a.a.n.a_2 httpContext )
    {
        try
        {
            WebServerLog.logInfo(TAG, "serverConnection.bind( socket ) - send buffer: " + socket.getSendBufferSize() );

            // 1024 * 512 = 524288.
            d.a.a.a.i.d_2 serverConnection = new d.a.a.a.i.d_2(1024 * 512);
            serverConnection.a(socket);

            WebServerLog.logInfo(TAG, "httpService.handleRequest( serverConnection, httpContext )");
            httpService.a( serverConnection, httpContext );
            WebServerLog.logInfo(TAG, "httpService.handleRequest( serverConnection, httpContext ) complete");
        }
        catch (d.a.a.a.n_2 e)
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
