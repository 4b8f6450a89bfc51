/*
 * Dialog callbacks for a module fragment. The positive button opens the Wi-Fi settings screen, or
 * the wireless settings screen while the fragment's controller is searching. The other three
 * callbacks pass through to EmptyCallbacks.
 */
package com.solrovia.playfi.speaker;

import android.content.Intent;

class ModuleWifiCallbacks implements SpeakerDialogs.SpeakerDialogCallbacks {
    final ModuleFragment fragment;

    ModuleWifiCallbacks(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositive() {
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");

        // Searching overrides the Wi-Fi default.
        if (fragment.controller.isSearching()) {
            intent = new Intent("android.settings.WIRELESS_SETTINGS");
        }

        fragment.startActivityForResult(intent, 0);
    }

    @Override
    public void onConnect() {
        EmptyCallbacks.onConnect(this);
    }

    @Override
    public void onDismiss() {
        EmptyCallbacks.onDismiss(this);
    }

    @Override
    public void onNegative() {
        EmptyCallbacks.onNegative(this);
    }
}
