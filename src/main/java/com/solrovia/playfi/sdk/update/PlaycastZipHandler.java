/*
 * Answers each HTTP request routed to it with the file playcast.zip from the app's directory under
 * external storage, sent as application/octet-stream.
 */
package com.solrovia.playfi.sdk.update;

import android.content.Context;
import android.os.Environment;

import cz.msebera.android.httpclient.HttpResponse;

import java.io.File;

@SuppressWarnings("deprecation")
class PlaycastZipHandler implements cz.msebera.android.httpclient.protocol.HttpRequestHandler {

    private Context context = null;

    PlaycastZipHandler(Context mainActivityContext) {
        this.context = mainActivityContext;
    }

    @Override
    public void handle(cz.msebera.android.httpclient.HttpRequest httpRequest, HttpResponse httpResponse, cz.msebera.android.httpclient.protocol.HttpContext httpContext) {

        // The path is resolved again on every request and matches where UpdateServer stages the
        // archive, even when recovery.zip was the source.
        String playfiDirPath = "/Android/data/" + this.context.getPackageName();
        File zipFile = new File(Environment.getExternalStorageDirectory().toString() + playfiDirPath + "/playcast.zip");
        httpResponse.setEntity(new
                cz.msebera.android.httpclient.entity.FileEntity(zipFile, cz.msebera.android.httpclient.entity.ContentType.APPLICATION_OCTET_STREAM));
    }
}
