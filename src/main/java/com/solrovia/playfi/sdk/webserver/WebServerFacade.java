/*
 * Exposes the web server's public API as a lazily created singleton, and every method forwards to
 * the WebServerState singleton.
 */
package com.solrovia.playfi.sdk.webserver;

import android.content.Context;
import android.graphics.Bitmap;

public class WebServerFacade {

    private WebServerState state = WebServerState.getInstance();

    /**
     * The holder class is initialised on the first getInstance call, and the JVM runs that
     * initialisation only once, even under concurrent calls.
     */
    private static class FacadeHolder {
        private static final WebServerFacade instance = new WebServerFacade();
    }

    public static WebServerFacade getInstance()
    {
        return FacadeHolder.instance;
    }

    //---------------------------------------------------------------------------------------------
    // External facing API
    //---------------------------------------------------------------------------------------------

    public void start( Context context )
    {
        // Starting also stops any running server, which clears every registered file path and
        // bitmap, so files must be added after start.
        state.startWebServer2( context );
    }

    public void stop( Context context )
    {
        state.stopWebServer2( context );
    }

    public void addBitmap( String name, Bitmap bitmap)
    {
        state.addBitmap( name, bitmap );
    }

    public void addFilePath( String name, String path )
    {
        state.addFilePath( name, path);
    }

    public void removeFilePath( String name )
    {
        state.removeFilePath( name );
    }

    /**
     * Removes the bitmap and calls recycle on it, so that Bitmap object must not be drawn or
     * served afterwards.
     */
    public void recycleBitmap( String name )
    {
        state.recycleBitmap( name );
    }

    /**
     * Returns null when the controller reports no local IP address.
     */
    public String getHostAddress()
    {
        return state.getHostAddress();
    }

    public void logHostedFiles()
    {
        state.logHostedFiles();
    }

    //---------------------------------------------------------------------------------------------
    // Internal
    //---------------------------------------------------------------------------------------------

    private WebServerFacade()
    {

    }
}
