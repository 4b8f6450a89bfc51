/*
 * Keeps the single state of the embedded web server: the listening thread, its port, the last seen
 * IP address, the Wi-Fi receiver, and the name-to-file and name-to-bitmap maps that the request
 * handler reads. startWebServer2 saves the IP, stops any previous server, starts a new thread and
 * registers the receiver. stopWebServer2 undoes all of this and empties both maps.
 * restartWebServer2 replaces only the thread, so hosted names survive an IP change.
 */
package com.solrovia.playfi.sdk.webserver;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.solrovia.playfi.sdk.controller.PlayFiController;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Singleton holding the server thread, its port, the saved IP address and the files served by
 * name. Port, file paths and bitmaps are read and written under lock.
 */
class WebServerState {

    /**
     * Written by the listening thread once its socket is bound; reads return 0 until then.
     */
    private int port;
    /**
     * Changed without a lock. It is null after clearIpAddress, which makes the next
     * updateIpAddress report a change.
     */
    private String ipAddress;
    private final Object lock = new Object();
    private WebServerThread server;
    private WebServerWifiMonitor wifiMonitor;
    private HashMap<String, String> filePaths = new HashMap<String, String>();
    private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    private static class StateHolder {
        private static final WebServerState instance = new WebServerState();
    }

    public static WebServerState getInstance()
    {
        return StateHolder.instance;
    }

    //---------------------------------------------------------------------------------------------
    // General
    //---------------------------------------------------------------------------------------------

    void startWebServer2( Context context )
    {
        WebServerLog.logInfo("PlayFiWebServerSingleton", "startWebServer()");

        // Saves the current address first, so a Wi-Fi broadcast reporting the same address does
        // not restart the server just started.
        updateIpAddress();

        // tear down any previous server before starting a new one
        stopWebServer2( context );

        // Each start needs a new thread object, because a Thread can be started only once.
        server = new WebServerThread();
        server.startServer2();

        startWifiMonitor2( context );
    }

    //---------------------------------------------------------------------------------------------
    // Getters
    //---------------------------------------------------------------------------------------------

    String getFilePath( String name )
    {
        synchronized( filePaths )
        {
            return filePaths.get( name );
        }
    }

    String getHostAddress()
    {
        String host = null;

        PlayFiController controller = PlayFiController.getInstance();
        if( controller != null )
        {
            String mobileAddress = controller.getLocalIpAddress();
            if( mobileAddress != null )
            {
                host = "http://"+mobileAddress+":"+getPort()+"/";
            }
        }

        WebServerLog.logTrace("PlayFiWebServerSingleton", "getHostAddress returning - \""+host+"\"");

        return host;
    }

    int getPort()
    {
        int value;

        synchronized( lock )
        {
            value = port;
        }

        return value;
    }

    Bitmap getBitmap( String name )
    {
        synchronized( bitmaps )
        {
            return bitmaps.get( name );
        }
    }

    //---------------------------------------------------------------------------------------------
    // Setters
    //---------------------------------------------------------------------------------------------

    void addFilePath( String name, String path )
    {
        synchronized( filePaths )
        {
            filePaths.put( name, path );
        }
    }

    void removeFilePath( String name )
    {
        synchronized( filePaths )
        {
            filePaths.remove( name );
        }
    }

    void addBitmap( String name, Bitmap bitmap )
    {
        synchronized( bitmaps )
        {
            bitmaps.put( name, bitmap );
        }
    }

    void setPort( int port )
    {
        synchronized( lock )
        {
            this.port = port;
        }
    }

    void recycleBitmap( String name )
    {
        Bitmap bitmap;
        synchronized( bitmaps )
        {
            bitmap = bitmaps.remove( name );
        }
        // The bitmap is removed under the lock and recycled outside it; a second call for the same
        // name finds nothing and does nothing.
        if( bitmap != null )
        {
            bitmap.recycle();
        }
    }

    void clearIpAddress()
    {
        ipAddress = null;
    }

    //---------------------------------------------------------------------------------------------
    // Stop/Start/Restart
    //---------------------------------------------------------------------------------------------

    void stopWebServer2( Context context )
    {
        WebServerLog.logInfo("PlayFiWebServerSingleton", "stopWebServer()");

        if( server != null )
        {
            // Closing the old server's socket ends its accept loop, but the thread is not joined,
            // so it may still be finishing when this returns.
            server.stopServer2();
            server = null;
        }

        // Emptying both maps means names registered before a stop or a new start are no longer
        // served.
        if( filePaths != null )
        {
            synchronized( filePaths )
            {
                filePaths.clear();
            }
        }

        if( bitmaps != null )
        {
            synchronized( bitmaps )
            {
                bitmaps.clear();
            }
        }

        stopWifiMonitor2( context );
    }

    void restartWebServer2()
    {
        WebServerLog.logInfo("PlayFiWebServerSingleton", "restartWebServer()");

        // Unlike stopWebServer2, this leaves the maps and the Wi-Fi receiver in place, so names
        // stay served on the new port.
        if( server != null )
        {
            server.stopServer2();
            server = null;
        }

        server = new WebServerThread();
        server.startServer2();
    }

    //---------------------------------------------------------------------------------------------
    // Misc
    //---------------------------------------------------------------------------------------------

    void logHostedFiles()
    {
        String hostAddress = getHostAddress();

        synchronized( filePaths )
        {
            Iterator sorted = filePaths.keySet().iterator();
            while(sorted.hasNext())
            {
                WebServerLog.logTrace("PlayFiWebServerSingleton", "outputLogOfHostedFiles() - " + hostAddress + (String) sorted.next());
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    // Monitor
    //---------------------------------------------------------------------------------------------

    void startWifiMonitor2( Context context )
    {
        WebServerLog.logInfo("PlayFiWebServerSingleton", "startWifiMonitor()");

        wifiMonitor = new WebServerWifiMonitor();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Both connectivity and supplicant state broadcasts reach WebServerWifiMonitor.onReceive.
        filter.addAction( WifiManager.SUPPLICANT_STATE_CHANGED_ACTION );
        context.registerReceiver( wifiMonitor, filter );
    }

    void stopWifiMonitor2( Context context )
    {
        WebServerLog.logInfo("PlayFiWebServerSingleton", "stopWifiMonitor()");

        if( wifiMonitor != null )
        {
            try
            {
                // unregisterReceiver throws if this receiver is not registered with the given
                // context; that is logged, and the reference is cleared anyway.
                context.unregisterReceiver( wifiMonitor );
            }
            catch( Exception e )
            {
                WebServerLog.logError(
                        "PlayFiWebServerSingleton",
                        "stopWifiMonitor exception - ",
                        e );
            }

            wifiMonitor = null;
        }
    }

    boolean updateIpAddress()
    {
        String infoAddress = PlayFiController.getInstance().getLocalIpAddress();

        WebServerLog.logDebug("PlayFiWebServerSingleton", "setIpAddress() - mSavedIpAddress: "+ ipAddress + ", ipAddress: " + infoAddress );

        boolean changed;
        if( ipAddress == null || ipAddress.equals( infoAddress ) == false )
        {
            ipAddress = infoAddress;
            changed = true;
        }
        else
        {
            changed = false;
        }

        return changed;
    }

    // hidden constructor
    private WebServerState(){}
}
