/*
 * Shows progress on the main thread, then runs PlaylistEndCheckTask on a new thread so the
 * skip-to-next call does not block the UI.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

class PlaylistEndClickListener implements View.OnClickListener
{
   final GooglePlayMusicNowPlayingActivity activity;

   PlaylistEndClickListener(GooglePlayMusicNowPlayingActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public void onClick(View v)
   {
      activity.showProgress();
      Thread thread = new Thread((new PlaylistEndCheckTask(this)));
      thread.start();
   }
}
