/*
 * Copies a checkbox's checked state into the EULA fragment's termsAccepted flag, then has the
 * fragment recompute its agree button state.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.widget.CompoundButton;

class OptInCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
  final EULAFragment eulaFragment;

  OptInCheckChangeListener(EULAFragment eulaFragment) {
    this.eulaFragment = eulaFragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton p, boolean isChecked) {
    eulaFragment.termsAccepted = isChecked;
    eulaFragment.updateAgreeButtonState();
  }
}
