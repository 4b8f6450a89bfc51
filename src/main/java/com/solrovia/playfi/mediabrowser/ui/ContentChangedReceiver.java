/*
 * Refreshes an adapter-based media browser fragment when a content-changed broadcast arrives. It
 * acts only while the fragment reports its receiver active and already has an adapter; any other
 * action falls through the switch untouched.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ContentChangedReceiver extends BroadcastReceiver {

    final AbsMediaBrowserAdapterFragment fragment;

    ContentChangedReceiver(AbsMediaBrowserAdapterFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.fragment.isReceiverActive()) {
            switch (intent.getAction()) {
                case "com.solrovia.playfi.mediabrowser.action.media_browser_content_changed":
                    if (this.fragment.hasAdapter()) {
                        this.fragment.reloadListView();
                    }
                    break;
            }
        }
    }
}
