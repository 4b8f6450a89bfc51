/*
 * Clears the fragment's popup reference when the artist menu closes, which lets the fragment's
 * periodic list refresh run again.
 */
package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

class ArtistPopupDismissListener2 implements PopupMenu.OnDismissListener
{
   final ArtistsListFragment fragment;

   ArtistPopupDismissListener2(ArtistsListFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public void onDismiss(PopupMenu menu)
   {
      fragment.popupMenu = null;
   }
}
