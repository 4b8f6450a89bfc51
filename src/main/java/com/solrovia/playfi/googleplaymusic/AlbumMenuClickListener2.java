/*
 * Forwards a tap on an album row's menu control to the owning fragment's showAlbumMenu, passing
 * the tapped view and the album captured when this listener was built for that row.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;

class AlbumMenuClickListener2 implements View.OnClickListener
{
   final GooglePlayMusicAlbumListFragment.AlbumAdapter owner;
   final GooglePlayAlbum album;

   AlbumMenuClickListener2(GooglePlayMusicAlbumListFragment.AlbumAdapter owner, GooglePlayAlbum album)
   {
      this.owner = owner;
      this.album = album;
   }

   @Override
   public void onClick(View v)
   {
      owner.fragment.showAlbumMenu(v, album);
   }
}
