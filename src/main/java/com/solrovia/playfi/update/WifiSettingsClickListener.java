/*
 * Click listener that takes the user from the downloader screen to the system Wi-Fi settings,
 * using the activity it was built with to start the settings intent.
 */
package com.solrovia.playfi.update;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the system Wi-Fi settings.
 */
class WifiSettingsClickListener implements View.OnClickListener {

    final UpdateExpansionDownloaderActivity activity;

    WifiSettingsClickListener(UpdateExpansionDownloaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

}
