package com.solrovia.playfi.sdk.webserver;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Registered for every path. It looks the name up among file paths first, then bitmaps.
 */
class WebServerRequestHandler implements d.a.a.a.n.m {

    @Override
    public void a( d.a.a.a.r request, d.a.a.a.u response, d.a.a.a.n.f_2 context ) {
        WebServerLog.logDebug("WebServerRequestHandler", "handle - request: " + request.toString() + ", response: " + response.toString());

        String filePath;
        WebServerState state = WebServerState.getInstance();

        String uri = request.getRequestLine().getUri();

        // Drops the leading '/', so "/a.png" becomes "a.png". Any query string stays part of the
        // name.
        String filename = uri.substring( 1, uri.length() );

        filePath = state.getFilePath( filename );

        WebServerLog.logWarning( "WebServerRequestHandler", "handle - filename: "+ filename + ", filePath: "+ filePath );

        // A file path registered under a name takes precedence over a bitmap with the same name.
        if( filePath != null )
        {
            File file = new File( filePath );
            d.a.a.a.g.g_2 entity = new d.a.a.a.g.g_2( file, d.a.a.a.g.f_2.d_5 );

            response.a( entity );
        }
        else
        {
            Bitmap bitmap = state.getBitmap( filename );

            if( bitmap != null )
            {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect. The bitmap is re-encoded
                // on every request.
                bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream );

                byte[] byteArray = stream.toByteArray();

                d.a.a.a.g.d_2 entity = new d.a.a.a.g.d_2( byteArray, d.a.a.a.g.f_2.d_5 );

                response.a( entity );
            }
            else
            {
                // Unknown name in both maps: 404 with no body.
                response.setStatusCode( 404 );
            }
        }

        WebServerLog.logWarning( "WebServerRequestHandler", "handle - completed filename: " + filename + ", filePath: " + filePath );
    }
}
