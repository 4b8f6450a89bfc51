/*
 * Toggles playback for the session's current zone when the play/pause control is tapped. A playing
 * zone is paused and a paused zone is resumed, both directly on the main thread; in any other
 * state the activity shows progress and an EndOfPlaylistRunnable built from this listener runs on
 * a new thread.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.Logger;

class NowPlayingPlayPauseListener implements View.OnClickListener
{
   final GooglePlayMusicNowPlayingActivity activity;

   NowPlayingPlayPauseListener(GooglePlayMusicNowPlayingActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public void onClick(View v)
   {
      Logger.info("com.solrovia.playfi", "GooglePlayMusicNowPlayingActivity - play/pause pressed...");

      if (activity.player.isPlaying(activity.session.getCurrentZone()))
      {
         Logger.info("com.solrovia.playfi", "GooglePlayMusicNowPlayingActivity - currently playing so, sending pause...");
         activity.player.pause(activity.session.getCurrentZone());
      }
      else
      {
         // Reached only when the zone is not playing; the current zone is looked up again for each
         // check and call.
         if (activity.player.isPaused(activity.session.getCurrentZone()))
         {
            Logger.info("com.solrovia.playfi", "GooglePlayMusicNowPlayingActivity - currently paused so, sending resume...");
            activity.player.resume(activity.session.getCurrentZone());
         }
         else
         {
            Logger.info("com.solrovia.playfi", "GooglePlayMusicNowPlayingActivity - ========== currently in neither playing not pause state...");

            activity.showProgress();
            final NowPlayingPlayPauseListener listener = this;
            Thread thread = new Thread((new EndOfPlaylistRunnable(listener)));
            thread.start();
         }
      }
   }
}
