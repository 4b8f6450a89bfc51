/*
 * Skip-button handler for the update screen. It sends the same pop-to-tag local broadcast, with
 * the ModuleFragment tag, that startUpdate sends when no devices are present.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.content.Intent;
import android.view.View;

class SkipClickListener implements View.OnClickListener {
  final UpdateAvailableFragment fragment;

  SkipClickListener(UpdateAvailableFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    // Bail out of this module. Pop back to ModuleFragment.
    Intent intent = new Intent();
    intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
    intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
    // broadcastManager is set only in the fragment's onAttach, so this relies on the fragment
    // being attached.
    fragment.broadcastManager.sendBroadcast(intent);
  }
}
