/*
 * Acts on the track captured when the popup was built. The queue and playlist items delegate
 * straight to the fragment's manager and its track-action dialog. The artist and album items look
 * the item up through the fragment and open its screen, or show a short toast when the lookup
 * returns null. An unknown item id takes no action.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

// =============================================================================================
// Menu click listener :
// Handles the click events of the track popup menu
// =============================================================================================
class TrackMenuItemListener implements PopupMenu.OnMenuItemClickListener
{
   final GooglePlayMusicSongsListFragment fragment;
   final GooglePlayTrack track;

   TrackMenuItemListener(GooglePlayMusicSongsListFragment fragment, GooglePlayTrack track)
   {
      this.fragment = fragment;
      this.track = track;
   }

   @Override
   public boolean onMenuItemClick(MenuItem item)
   {
      // Each case breaks out after acting, so every item reaches the single return below.
      switch (item.getItemId())
      {
         case R.id.addToQueue:
            fragment.googlePlayManager.addToQueue(track);
            break;

         case R.id.addToPlaylist:
            fragment.showTrackActions(track);
            break;

         case R.id.goToArtist:
         {
            GooglePlayArtist artist = fragment.findArtistForTrack(track);
            if (null != artist)
            {
               fragment.openArtistScreen(artist);
            }
            else
            {
               Toast.makeText(fragment.getActivity(), "" + fragment.getString(R.string.Artist_Not_Found), Toast.LENGTH_SHORT).show();
            }
            break;
         }

         case R.id.goToAlbum:
         {
            GooglePlayAlbum album = fragment.findAlbumForTrack(track);
            if (album != null)
            {
               fragment.openAlbumScreen(album);
            }
            else
            {
               Toast.makeText(fragment.getActivity(), "" + fragment.getString(R.string.Album_Not_Found), Toast.LENGTH_SHORT).show();
            }
            break;
         }
      }
      return false;
   }
}
