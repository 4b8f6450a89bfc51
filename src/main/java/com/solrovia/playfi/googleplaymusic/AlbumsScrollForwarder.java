/*
 * Turns scroll-state changes of the album list into a loading flag on the fragment's album
 * adapter, which it reaches through the load task that owns this listener.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

class AlbumsScrollForwarder implements AbsListView.OnScrollListener
{
   final GooglePlayMusicAlbumListFragment.AlbumLoadTask owner;

   AlbumsScrollForwarder(GooglePlayMusicAlbumListFragment.AlbumLoadTask owner)
   {
      this.owner = owner;
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState)
   {
      if (view.getId() == android.R.id.list)
      {
         // A fling sets the flag to true, while idle and touch scrolling both set it to false, so
         // the flag is cleared as soon as the fling ends; a null adapter is skipped.
         if (scrollState == SCROLL_STATE_FLING)
         {
            if (owner.fragment.albumAdapter != null)
            {
               owner.fragment.albumAdapter.setLoading(true);
            }
         }
         else
         {
            if (owner.fragment.albumAdapter != null)
            {
               owner.fragment.albumAdapter.setLoading(false);
            }
         }
      }
   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
   {
   }
}
