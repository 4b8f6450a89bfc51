/*
 * Serves an update archive over HTTP on port 8080 from this thread. When PlayFiUpdateSingleton
 * reports expansion files present, startServer first stages the zip under the app's
 * external-storage directory through a copier thread, then starts this thread. run waits for the
 * singleton's ready flag, opens the socket and handles one request per connection until stopServer
 * clears running and closes the socket. The only mapped path, /update/playcast.zip, is answered by
 * PlaycastZipHandler.
 */
package com.solrovia.playfi.sdk.update;

import android.content.Context;
import android.os.Environment;

import cz.msebera.android.httpclient.protocol.UriHttpRequestHandlerMapper;
import cz.msebera.android.httpclient.protocol.ResponseConnControl;
import cz.msebera.android.httpclient.protocol.ResponseContent;
import cz.msebera.android.httpclient.protocol.ResponseDate;
import cz.msebera.android.httpclient.protocol.ResponseServer;
import cz.msebera.android.httpclient.HttpException;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

class UpdateServer extends Thread {

    private static int port = 8080;
    private cz.msebera.android.httpclient.protocol.BasicHttpContext httpHandler = null;
    private cz.msebera.android.httpclient.protocol.HttpService httpServer = null;
    /**
     * Per instance, so stopping an old server does not stop or revive a newer one.
     */
    public volatile boolean running = false;
    /**
     * Read only by copyZipToSDCard2, where any value other than 1, not just 0, stages
     * playcast.zip.
     */
    private int updateType = 0;
    Context context = null;
    private ServerSocket serverSocket;

    UpdateServer(Context mainActivityContext, int type) {
        this.setContext(mainActivityContext);
        this.updateType = type;

        UpdateLog.logDebug("PlayFiUpdateSDK::UpdateServer", "UpdateServer - mUpdateType: " + this.updateType);

        // Adds Date, Server, content-length or chunked-encoding, and Connection headers to every
        // response.
        cz.msebera.android.httpclient.protocol.ImmutableHttpProcessor httpRequestHandlerRegistry = new cz.msebera.android.httpclient.protocol.ImmutableHttpProcessor(new ResponseDate(), new ResponseServer(), new ResponseContent(), new ResponseConnControl());
        this.httpHandler = new cz.msebera.android.httpclient.protocol.BasicHttpContext();
        UriHttpRequestHandlerMapper httpRequestHandlerRegistry1 = new UriHttpRequestHandlerMapper();

        // send your updates via the following server...
        httpRequestHandlerRegistry1.register("/update/playcast.zip", new PlaycastZipHandler(mainActivityContext));

        // Requests for any path other than the registered one find no handler in the mapper.
        this.httpServer = new cz.msebera.android.httpclient.protocol.HttpService(httpRequestHandlerRegistry, new cz.msebera.android.httpclient.impl.DefaultConnectionReuseStrategy(), new cz.msebera.android.httpclient.impl.DefaultHttpResponseFactory(), httpRequestHandlerRegistry1);
    }

    /**
     * Runs on the caller's thread. It deletes the old playcast.zip and picks the source by update
     * type and resource flag. It then starts a copier thread and returns before the file is
     * written; the copier signals completion through the singleton flag.
     */
    private void copyZipToSDCard2() {
        UpdateLog.logInfo("PlayFiUpdateSDK::UpdateServer", "copyZipToSDCard()");

        String zipFileName = "";

        // updateType == 0 is Full-update and 1 is Recovery-update.
        if (this.updateType == 1) {
            zipFileName = "recovery.zip";
        } else {
            zipFileName = "playcast.zip";
        }

        String playfiDirPath = "/Android/data/" + this.context.getPackageName();
        File playfiDir = new File(Environment.getExternalStorageDirectory().toString() + playfiDirPath);
        UpdateLog.logInfo("PlayFiUpdateSDK::UpdateServer", "Made dir: " + playfiDir.mkdirs() + ", path: " + playfiDir.toString() + " filepath: " + playfiDir.toString() + "/" + zipFileName);
        // Deleting also clears the ready flag before the copier starts, so a true value left from
        // an earlier run cannot let run open the socket ahead of the new copy.
        removeZipFromSDCard2(); //Remove old file...

        boolean bIsUsingExpansionFile = false;
        // A missing bool resource is only logged; the flag stays false and the copy comes from
        // assets.
        try {
            int useExpansionFileId = this.context.getResources().getIdentifier("isPlayFiUsingExpansion", "bool", this.context.getPackageName());
            bIsUsingExpansionFile = this.context.getResources().getBoolean(useExpansionFileId);
        } catch (Exception e) {
            UpdateLog.logError("PlayFiUpdateSDK::UpdateServer", "Failed to get R.bool.isPlayFiUsingExpansion");
        }

        UpdateLog.logInfo("PlayFiUpdateSDK::UpdateServer", "bIsUsingExpansionFile: " + bIsUsingExpansionFile);
        if (bIsUsingExpansionFile) {
            copyFileFromExpansion(zipFileName, "playcast.zip");
        } else {
            copyFileFromAssets(zipFileName, playfiDir.toString() + "/playcast.zip");
        }
    }

    /**
     * Deletes playcast.zip whichever source was staged, and clears the ready flag even when
     * nothing was deleted.
     */
    private void removeZipFromSDCard2() {
        UpdateLog.logInfo("PlayFiUpdateSDK::UpdateServer", "removeZipFromSDCard()");

        String playfiDirPath = "/Android/data/" + this.context.getPackageName();
        File playfiDir = new File(Environment.getExternalStorageDirectory().toString() + playfiDirPath + "/playcast.zip");

        boolean bDeleted = playfiDir.delete();
        UpdateLog.logInfo("PlayFiUpdateSDK::UpdateServer", "removeZipFromSDCard() - deleted: " + bDeleted);

        PlayFiUpdateSingleton.getInstance().setUpdateServerRunning(false);
    }

    /**
     * A Thread can be started only once, so a second call on the same instance throws
     * IllegalThreadStateException; the service builds a new UpdateServer for each start.
     */
    synchronized void startServer() {
        if (PlayFiUpdateSingleton.getInstance().areExpansionFilesPresent()) {
            copyZipToSDCard2();
        }

        running = true;
        this.start();
    }

    /**
     * Closing the socket unblocks a waiting accept, which throws; the loop catches that and then
     * sees that running is false.
     */
    synchronized void stopServer() {
        if (PlayFiUpdateSingleton.getInstance().areExpansionFilesPresent()) {
            removeZipFromSDCard2();
        } else {
            PlayFiUpdateSingleton.getInstance().setUpdateServerRunning(false);
        }
        running = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        try {
            // Wait for the file to be copied over to the SdCard or until the server is stopped
            while (!PlayFiUpdateSingleton.getInstance().isUpdateServerRunning() && running) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            serverSocket = new ServerSocket(port);
            serverSocket.setReuseAddress(true);

            // Handles one connection at a time; each serves a single request, then the connection
            // and socket are closed, so clients get no keep-alive.
            while (running) {
                try {
                    UpdateLog.logInfo("PlayFiUpdateSDK::UpdateServer", "Update Server - before accept");
                    Socket accept = serverSocket.accept();
                    cz.msebera.android.httpclient.impl.DefaultBHttpServerConnection httpConnection = new cz.msebera.android.httpclient.impl.DefaultBHttpServerConnection(8192);
                    try {
                        httpConnection.bind(accept);
                        this.httpServer.handleRequest(httpConnection, this.httpHandler);
                    } finally {
                        httpConnection.close();
                        accept.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
            serverSocket.close();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        running = false;
    }

    public void setContext(Context _context) {
        this.context = _context;
    }

    public Context getContext() { return context; }

    /**
     * Both copy helpers run their copier on a new thread; its completion is seen only through the
     * singleton's ready flag.
     */
    private void copyFileFromAssets(String source, String dest) {
        // Async pass through...
        Thread thread = new Thread(new AssetFileCopier(this, source, dest));
        thread.start();
    }

    private void copyFileFromExpansion(String source, String dest) {
        // Async pass through...
        Thread thread = new Thread(new ExpansionFileCopier(this, source, dest));
        thread.start();
    }
}
