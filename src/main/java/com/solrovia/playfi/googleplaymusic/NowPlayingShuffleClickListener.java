/*
 * Shows progress and then asks the player to resume the current zone on a new thread through
 * PlayCurrentTrackTask, keeping the player call off the main thread.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

class NowPlayingShuffleClickListener implements View.OnClickListener
{
   final GooglePlayMusicNowPlayingActivity activity;

   NowPlayingShuffleClickListener(GooglePlayMusicNowPlayingActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public void onClick(View v)
   {
      activity.showProgress();
      Thread thread = new Thread(new PlayCurrentTrackTask(this));
      thread.start();
   }
}
