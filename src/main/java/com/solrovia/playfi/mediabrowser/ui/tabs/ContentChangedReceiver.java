/*
 * Reloads the owning playlists fragment's list when the media browser content-changed action
 * arrives. It acts only while the fragment's menuVisible flag is true and it has an adapter; any
 * other action is ignored.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ContentChangedReceiver extends BroadcastReceiver {

    final PlaylistsFragment owner;

    ContentChangedReceiver(PlaylistsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (owner.menuVisible) {
            String action = intent.getAction();
            switch (action) {
                case "com.solrovia.playfi.mediabrowser.action.media_browser_content_changed":
                    if (owner.hasAdapter()) {
                        owner.reloadListView();
                    }
                    break;
            }
        }
    }
}
