/*
 * Click handler bound to one album in an album adapter: on click it asks the adapter's owning
 * fragment to show that album's menu anchored at the clicked view.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;

class SearchAlbumClickListener implements View.OnClickListener {
    final GooglePlayMusicAlbumsListFragment.AlbumAdapter parent;
    final GooglePlayAlbum album;

    SearchAlbumClickListener(GooglePlayMusicAlbumsListFragment.AlbumAdapter parent, GooglePlayAlbum album) {
        this.parent = parent;
        this.album = album;
    }

    @Override
    public void onClick(View caller) {
        parent.fragment.showAlbumMenu(caller, album);
    }
}
