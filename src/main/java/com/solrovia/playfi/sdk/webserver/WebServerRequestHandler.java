/*
 * Answers each HTTP request with the registered file or bitmap whose name is the request URI minus
 * its first character, or with status 404 when neither exists.
 */
package com.solrovia.playfi.sdk.webserver;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;

class WebServerRequestHandler implements cz.msebera.android.httpclient.protocol.HttpRequestHandler {

    @Override
    public void handle( cz.msebera.android.httpclient.HttpRequest request, cz.msebera.android.httpclient.HttpResponse response, cz.msebera.android.httpclient.protocol.HttpContext context ) {
        WebServerLog.logDebug("WebServerRequestHandler", "handle - request: " + request.toString() + ", response: " + response.toString());

        String filePath;
        WebServerState state = WebServerState.getInstance();

        String uri = request.getRequestLine().getUri();

        // Drops the leading '/', so "/cover.png" looks up "cover.png". Any query string stays in
        // the name, so "/a?x=1" looks up "a?x=1".
        String filename = uri.substring( 1, uri.length() );

        filePath = state.getFilePath( filename );

        WebServerLog.logWarning( "WebServerRequestHandler", "handle - filename: "+ filename + ", filePath: "+ filePath );

        // A registered file path takes precedence over a bitmap with the same name.
        if( filePath != null )
        {
            File file = new File( filePath );
            cz.msebera.android.httpclient.entity.FileEntity entity = new cz.msebera.android.httpclient.entity.FileEntity( file, cz.msebera.android.httpclient.entity.ContentType.APPLICATION_OCTET_STREAM );

            response.setEntity( entity );
        }
        else
        {
            Bitmap bitmap = state.getBitmap( filename );

            if( bitmap != null )
            {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The bitmap is encoded to PNG in memory on every request; PNG is lossless, so the
                // quality argument 100 does not change the bytes.
                bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream );

                byte[] byteArray = stream.toByteArray();

                // Files and bitmaps are both sent as application/octet-stream, whatever their
                // content.
                cz.msebera.android.httpclient.entity.ByteArrayEntity entity = new cz.msebera.android.httpclient.entity.ByteArrayEntity( byteArray, cz.msebera.android.httpclient.entity.ContentType.APPLICATION_OCTET_STREAM );

                response.setEntity( entity );
            }
            else
            {
                // No entity is set on a 404, so the response body is empty.
                response.setStatusCode( 404 );
            }
        }

        WebServerLog.logWarning( "WebServerRequestHandler", "handle - completed filename: " + filename + ", filePath: " + filePath );
    }
}
