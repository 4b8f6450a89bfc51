/*
 * Clears the songs fragment's track menu reference when that popup closes, so the field is null
 * again once no track menu is shown.
 */
package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

class TrackListPopupDismissListener implements PopupMenu.OnDismissListener
{
   final GooglePlayMusicSongsListFragment fragment;

   TrackListPopupDismissListener(GooglePlayMusicSongsListFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public void onDismiss(PopupMenu menu)
   {
      fragment.trackMenu = null;
   }
}
