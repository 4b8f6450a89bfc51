/*
 * Background step of PlaylistEndClickListener that tries to skip to the next track in the current
 * zone.
 */
package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.Logger;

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
      if(!owner.activity.player.skipToNext(owner.activity.session.getCurrentZone()))
      {
         // When the skip fails, the zone is paused and message 0 goes to the activity's update
         // handler so the main thread can refresh.
         Logger.error("temp4", "End of Playlist (5)");
         owner.activity.player.pause(owner.activity.session.getCurrentZone());
         owner.activity.updateHandler.sendEmptyMessage(0);
      }
   }
}
