/*
 * Stand-in for the APK-expansion downloader library's IDownloaderService (not served by any
 * registry): the requests the downloading activity sends to the downloader service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestAbortDownload();

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    void requestDownloadStatus();

    void onClientUpdated(Messenger clientMessenger);
}
