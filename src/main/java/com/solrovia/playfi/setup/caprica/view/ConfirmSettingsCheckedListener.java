/*
 * Forwards every checked-state change from a compound button to the confirm-settings fragment's
 * show-password handler, passing only the new boolean so the fragment alone decides how the
 * password field reacts.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.widget.CompoundButton;

class ConfirmSettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
  final ConfirmSettingsFragment_ViewBinding binding;

  final ConfirmSettingsFragment fragment;

  ConfirmSettingsCheckedListener(ConfirmSettingsFragment_ViewBinding binding,
      ConfirmSettingsFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    fragment.onShowPasswordCheckedChanged(isChecked);
  }
}
