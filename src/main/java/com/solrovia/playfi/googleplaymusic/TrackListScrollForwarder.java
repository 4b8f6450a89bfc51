/*
 * Reacts to scroll-state changes of the song list: every change hides the search keyboard, and a
 * fling pauses icon loading in the track adapter until the list leaves the fling state.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

class TrackListScrollForwarder implements AbsListView.OnScrollListener
{
   final GooglePlayMusicSongsListFragment fragment;

   TrackListScrollForwarder(GooglePlayMusicSongsListFragment fragment)
   {
      this.fragment = fragment;
   }

   /**
    * The keyboard is dismissed on every state change and before the id check, which means the host
    * must be the search activity, since any other host makes the cast throw ClassCastException.
    */
   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState)
   {
      ((GooglePlayMusicSearchFragmentActivity)fragment.getActivity()).dismissKeyboard();
      if (view.getId() == android.R.id.list)
      {
         if (scrollState == SCROLL_STATE_FLING)
         {
            if (fragment.trackAdapter != null)
            {
               fragment.trackAdapter.setIconLoadingPaused(true);
            }
         }
         else
         {
            if (fragment.trackAdapter != null)
            {
               fragment.trackAdapter.setIconLoadingPaused(false);
            }
         }
      }
   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
   {
   }
}
