package com.solrovia.playfi.qqmusic.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the MyMusicTracksFragment list when a favorite was added or removed (add_remove_from_favorites).
 */
class MyMusicTracksFavoritesReceiver extends BroadcastReceiver {
    final MyMusicTracksFragment fragment;

    MyMusicTracksFavoritesReceiver(MyMusicTracksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refresh();
    }
}
