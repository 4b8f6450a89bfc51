/*
 * Copies one bundled app asset to a file on its own thread, then signals that the file is ready.
 * run streams the asset in 1 KB chunks to the destination, closes both streams and pauses three
 * seconds. It then sets the running flag in PlayFiUpdateSingleton, which UpdateServer.run polls
 * before opening its socket.
 */
package com.solrovia.playfi.sdk.update;

import android.content.res.AssetManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class AssetFileCopier implements Runnable {
    final UpdateServer server;
    final String source;
    final String dest;
    InputStream in;
    OutputStream out;
    AssetManager assetManager;

    AssetFileCopier(UpdateServer server, final String sourceName, final String destName) {
        this.server = server;
        this.source = sourceName;
        this.dest = destName;
        this.assetManager = null;
        this.in = null;
        this.out = null;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];

        assetManager = server.getContext().getAssets();
        try {
            in = assetManager.open(source);
            out = new FileOutputStream(dest);

            int read = 0;
            // Each write uses the count actually read, so a 300-byte last chunk is written as 300
            // bytes, not 1024.
            while(-1 != (read = in.read(buffer))) {
                out.write(buffer, 0, read);
            }

            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch (Exception ex) {
            // A failed open, read or write returns here after the finally block runs, leaving the
            // ready flag unset, so UpdateServer.run keeps waiting.
            UpdateLog.logExceptionWithMessage("PlayFiUpdateSDK::UpdateServer", "Exception in in.read", ex);
            return;
        } finally {
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                    out = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        PlayFiUpdateSingleton.getInstance().setUpdateServerRunning(true);
    }
}
