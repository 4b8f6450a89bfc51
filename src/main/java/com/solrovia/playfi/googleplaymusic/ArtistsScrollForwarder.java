/*
 * Relays the artist list's scroll state to the fragment's adapter: a fling marks it as scrolling,
 * which suspends thumbnail requests, and any other state clears the mark and triggers a redraw.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

class ArtistsScrollForwarder implements AbsListView.OnScrollListener
{
   final ArtistsListFragment fragment;

   ArtistsScrollForwarder(ArtistsListFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState)
   {
      // Only the fragment's own list, identified by android.R.id.list, drives the flag.
      if (view.getId() == android.R.id.list)
      {
         if (scrollState == SCROLL_STATE_FLING)
         {
            if (fragment.adapter != null)
            {
               fragment.adapter.setScrolling(true);
            }
         }
         else
         {
            if (fragment.adapter != null)
            {
               fragment.adapter.setScrolling(false);
            }
         }
      }
   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
   {
   }
}
