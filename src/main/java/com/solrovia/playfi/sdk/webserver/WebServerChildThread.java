/*
 * Serves one accepted client socket on its own thread. The constructor raises the socket's send
 * buffer to 1048576 bytes, logging any failure and carrying on. run hands the socket, together
 * with the HTTP service the base constructor built because isChildConnection returns true, to
 * handleConnection.
 */
package com.solrovia.playfi.sdk.webserver;

import java.net.Socket;
import java.net.SocketException;

class WebServerChildThread extends BaseWebServerThread {

    private final Socket socket;

    @Override
    protected boolean isChildConnection() { return true; }

    @Override
    public void run()
    {
        handleConnection( "PlayFiWebServerSDK::WebServerChildThread", socket, httpService, httpContext );
    }

    WebServerChildThread( Socket socket )
    {
        this.socket = socket;

        try
        {
            this.socket.setSendBufferSize(1048576);
        }
        catch (SocketException e)
        {
            WebServerLog.logException( e );

            WebServerLog.logError("PlayFiWebServerSDK::WebServerChildThread", "SocketException caught", e);
        }
    }
}
