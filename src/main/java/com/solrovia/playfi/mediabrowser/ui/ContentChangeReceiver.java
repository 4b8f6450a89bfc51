package com.solrovia.playfi.mediabrowser.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for listening on content change events of the media browser.
 */
class ContentChangeReceiver extends BroadcastReceiver {

    /**
     * The AbsMediaBrowserLoaderFragment that this ContentChangeReceiver notifies.
     */
    final AbsMediaBrowserLoaderFragment host;

    ContentChangeReceiver(AbsMediaBrowserLoaderFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing happens unless the host loads on start. Only the content changed action is acted
        // on; other actions are ignored.
        if (host.shouldLoadOnStart()) {
            String action = intent.getAction();
            switch (action) {
                case "com.solrovia.playfi.mediabrowser.action.media_browser_content_changed":
                    // A reload needs an adapter to refresh, so a change that arrives before one
                    // exists is dropped.
                    if (host.hasAdapter()) {
                        host.reloadListView();
                    }
            }
        }
    }
}
