/*
 * Runs on a worker thread and asks the player to resume the session's current zone, reaching both
 * through the owning listener's activity.
 */
package com.solrovia.playfi.googleplaymusic;

class PlayCurrentTrackTask implements Runnable
{
   final NowPlayingShuffleClickListener owner;

   PlayCurrentTrackTask(NowPlayingShuffleClickListener owner)
   {
      this.owner = owner;
   }

   @Override
   public void run()
   {
      owner.activity.player.resume(owner.activity.session.getCurrentZone());
   }
}
