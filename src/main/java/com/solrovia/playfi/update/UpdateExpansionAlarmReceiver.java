/*
 * Receives the downloader's alarm broadcasts and asks the expansion downloader library to start
 * UpdateExpansionDownloaderService if the intent requires it. A NameNotFoundException for its own
 * package is only printed, and nothing is started.
 */
package com.solrovia.playfi.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Passes received alarm broadcasts on to the expansion downloader together with
 * {@link UpdateExpansionDownloaderService}.
 */
public class UpdateExpansionAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, UpdateExpansionDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
