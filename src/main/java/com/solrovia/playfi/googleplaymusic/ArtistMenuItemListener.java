/*
 * Handles the artist popup menu: the add-to-queue item starts a background task that queues the
 * artist's tracks, and any other item is reported as not handled.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;

class ArtistMenuItemListener implements PopupMenu.OnMenuItemClickListener
{
   final ArtistsListFragment fragment;
   final GooglePlayArtist artist;

   ArtistMenuItemListener(ArtistsListFragment fragment, GooglePlayArtist artist)
   {
      this.fragment = fragment;
      this.artist = artist;
   }

   @Override
   public boolean onMenuItemClick(MenuItem item)
   {
      switch (item.getItemId())
      {
         case R.id.addToQueue:
            // The task is stored on the fragment so that its onDestroy can cancel it, and the
            // qualified new binds the inner task to this fragment instance.
            fragment.artistTask = fragment. new ArtistTracksQueueTask();
            fragment.artistTask.execute(artist);
            return true;

         default:
            return false;
      }
   }
}
