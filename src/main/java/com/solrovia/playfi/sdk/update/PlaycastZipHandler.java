package com.solrovia.playfi.sdk.update;

import android.content.Context;
import android.os.Environment;

import d.a.a.a.u;

import java.io.File;

/**
 * Serves the playcast.zip file that the copiers place under the app's external data directory. It
 * is also served under that name for recovery updates.
 */
@SuppressWarnings("deprecation")
class PlaycastZipHandler implements d.a.a.a.n.m {

    private Context context = null;

    PlaycastZipHandler(Context mainActivityContext) {
        this.context = mainActivityContext;
    }

    @Override
    public void a(d.a.a.a.r httpRequest, u httpResponse, d.a.a.a.n.f_2 httpContext) {

        // The path is rebuilt per request, so each response reflects the file currently on disk.
        String playfiDirPath = "/Android/data/" + this.context.getPackageName();
        File zipFile = new File(Environment.getExternalStorageDirectory().toString() + playfiDirPath + "/playcast.zip");
        httpResponse.a(new
                d.a.a.a.g.g_2(zipFile, d.a.a.a.g.f_2.d_5));
    }
}
