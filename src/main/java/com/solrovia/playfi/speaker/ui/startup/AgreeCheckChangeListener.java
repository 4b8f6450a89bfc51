/*
 * Copies a checkbox's checked state into the EULA fragment's privacyPolicyAccepted flag, then has
 * the fragment recompute its agree button state.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.widget.CompoundButton;

class AgreeCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
  final EULAFragment eulaFragment;

  AgreeCheckChangeListener(EULAFragment eulaFragment) {
    this.eulaFragment = eulaFragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton p, boolean isChecked) {
    eulaFragment.privacyPolicyAccepted = isChecked;
    eulaFragment.updateAgreeButtonState();
  }
}
