package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener for a dialog opened from the song list.
 */
class TrackListKeyListener implements DialogInterface.OnKeyListener
{
   final GooglePlayMusicSongsListFragment fragment;

   TrackListKeyListener(GooglePlayMusicSongsListFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
   {
      // A key code cannot match both values, so no key is consumed here.
      return keyCode == KeyEvent.KEYCODE_BACK && keyCode == KeyEvent.KEYCODE_SEARCH;
   }
}
