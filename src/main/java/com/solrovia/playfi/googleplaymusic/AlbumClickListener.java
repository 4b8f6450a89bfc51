/*
 * Click handler bound to one album row: it keeps the row's adapter and album, and on click asks
 * the adapter's owning fragment to show that album's menu anchored at the clicked view.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;

class AlbumClickListener implements View.OnClickListener {
    final GooglePlayMusicSearchAlbumsListFragment.AlbumListAdapter parent;
    final GooglePlayAlbum album;

    AlbumClickListener(GooglePlayMusicSearchAlbumsListFragment.AlbumListAdapter parent, GooglePlayAlbum album) {
        this.parent = parent;
        this.album = album;
    }

    @Override
    public void onClick(View caller) {
        parent.fragment.showAlbumMenu(caller, album);
    }
}
