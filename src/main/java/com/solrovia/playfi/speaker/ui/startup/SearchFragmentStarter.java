/*
 * Runnable that broadcasts the search_fragment action through a LoadingFragment's broadcast
 * manager, and does nothing while that manager is null.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.content.Intent;

class SearchFragmentStarter implements Runnable {
  final LoadingFragment fragment;

  SearchFragmentStarter(LoadingFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    if(fragment.mBroadcastManager != null)
    {
      fragment.mBroadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.speaker.ui.startup.search_fragment"));
    }
  }
}
