package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.Logger;

/**
 * Runs on a worker thread. Only when the zone has no next track does it pause and post message 0.
 */
class PlaylistEndCheckTask implements Runnable
{
   final PlaylistEndClickListener owner;

   PlaylistEndCheckTask(PlaylistEndClickListener owner)
   {
      this.owner = owner;
   }

   @Override
   public void run()
   {
      // check for end of playlist
      if(!owner.activity.playerController.hasNext(owner.activity.zoneHolder.getZone()))
      {
         Logger.error("temp4", "End of Playlist (5)");
         // Pause comes before the message, so the handler sees the paused state.
         owner.activity.playerController.pause(owner.activity.zoneHolder.getZone());
         owner.activity.handler.sendEmptyMessage(0);
      }
   }
}
