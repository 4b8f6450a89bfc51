/*
 * Maps a playlist dialog task's start and finish onto showing and hiding the songs fragment's
 * progress indicator.
 */
package com.solrovia.playfi.googleplaymusic;

class TrackListLoadCallback implements PlaylistDialogs.ProgressListener
{
   final GooglePlayMusicSongsListFragment fragment;

   TrackListLoadCallback(GooglePlayMusicSongsListFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public void onTaskStarted()
   {
      fragment.showProgress();
   }

   @Override
   public void onTaskFinished()
   {
      fragment.hideProgress();
   }
}
