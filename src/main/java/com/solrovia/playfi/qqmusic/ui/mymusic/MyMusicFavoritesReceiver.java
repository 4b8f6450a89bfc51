package com.solrovia.playfi.qqmusic.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the MyMusicFragment list when a favorite was added or removed (add_remove_from_favorites).
 */
class MyMusicFavoritesReceiver extends BroadcastReceiver {
    final MyMusicFragment fragment;

    MyMusicFavoritesReceiver(MyMusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refresh();
    }
}
