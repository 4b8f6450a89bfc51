/*
 * Flips the shuffle setting by writing back the inverse of its current value, then has the
 * activity refresh its view to show the new state.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

class NowPlayingToggleClickListener implements View.OnClickListener
{
   final GooglePlayMusicNowPlayingActivity activity;

   NowPlayingToggleClickListener(GooglePlayMusicNowPlayingActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public void onClick(View v)
   {
      activity.manager.setShuffle(!activity.manager.isShuffleEnabled());
      activity.updateView();
   }
}
