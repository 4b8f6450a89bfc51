/*
 * Plain click handler, without debouncing, that runs the fragment's startUpdate flow on every
 * click.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.view.View;

class UpdateClickListener implements View.OnClickListener {
  final UpdateAvailableFragment fragment;

  UpdateClickListener(UpdateAvailableFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.startUpdate();
  }
}
