/*
 * Runs the listening side of the web server. run binds a server socket to a free port chosen by
 * the system, publishes that port to WebServerState, and hands each accepted socket to a new
 * WebServerChildThread while running is true. stopServer2 clears running and closes the socket,
 * which makes a blocked accept throw so the loop can exit. startServer2 works once per instance,
 * because a second Thread.start throws.
 */
package com.solrovia.playfi.sdk.webserver;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

class WebServerThread extends BaseWebServerThread {

    private ServerSocket serverSocket;
    /**
     * volatile so that the loop in run sees the change made by stopServer2 on another thread.
     */
    private volatile boolean running;

    @Override
    protected boolean isChildConnection() { return false; }

    synchronized void startServer2()
    {
        WebServerLog.logInfo("PlayFiWebServerSDK::WebServer", "WebServer - startServer()"  );

        running = true;
        start();
    }

    synchronized void stopServer2()
    {
        WebServerLog.logInfo("PlayFiWebServerSDK::WebServer", "WebServer - stopServer()"  );

        running = false;

        // If stop comes before run has created the socket, close is skipped here. run then binds,
        // finds running false, skips the loop and closes the socket itself.
        if( serverSocket != null )
        {
            try
            {
                serverSocket.close();
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run()
    {
        WebServerLog.logInfo("PlayFiWebServerSDK::WebServer", "WebServer - run()"  );

        // Thread.run does nothing here, because no Runnable was given to the constructor.
        super.run();

        try
        {
            serverSocket = new ServerSocket( 0 );
            serverSocket.setReuseAddress( true );

            int localPort = serverSocket.getLocalPort();
            WebServerLog.logInfo("PlayFiWebServerSDK::WebServer", "WebServer - local port: " +localPort );

            // Publishing the port lets getHostAddress build URLs that reach this socket.
            WebServerState.getInstance().setPort( localPort );

            while( running )
            {
                try
                {
                    WebServerLog.logInfo("PlayFiWebServerSDK::WebServer", "mServerSocket.accept()"  );
                    Socket socket = serverSocket.accept();

                    WebServerLog.logInfo("PlayFiWebServerSDK::WebServer", "WebServerChildThread launched" );
                    WebServerChildThread child_server_thread = new WebServerChildThread(socket);
                    // The child serves the request on its own thread, so accept is reached again
                    // without waiting.
                    child_server_thread.start();
                    WebServerLog.logInfo("PlayFiWebServerSDK::WebServer", "WebServerChildThread returned" );
                }
                catch (SocketException e)
                {
                    WebServerLog.logError("PlayFiWebServerSDK::WebServer", "SocketException caught", e);

                    // A close from stopServer2 lands here. Other socket errors are also logged
                    // with the full exception, and the loop goes on while running is true.
                    if( e.getMessage().equals( "Socket closed" ) )
                    {
                        WebServerLog.logWarning("PlayFiWebServerSDK::WebServer", "SocketException - socket closed occurs on app shutdown when accept is blocking");
                    }
                    else
                    {
                        WebServerLog.logException( e );
                    }
                }
                catch (IOException e)
                {
                    WebServerLog.logException( e );

                    WebServerLog.logError("PlayFiWebServerSDK::WebServer", "IOException caught", e);
                }
            }

            if( serverSocket.isClosed() == false )
                serverSocket.close();
        }
        catch (IOException e)
        {
            WebServerLog.logException( e );

            WebServerLog.logError("PlayFiWebServerSDK::WebServer", "IOException caught", e);
        }

        running = false;
    }
}
