/*
 * Relays each checked-state change of a compound button to the password fragment's show-password
 * handler, passing only the new boolean and ignoring which button fired.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.widget.CompoundButton;

class AbsPasswordCheckedListener implements CompoundButton.OnCheckedChangeListener {
  final AbsPasswordFragment_ViewBinding binding;

  final AbsPasswordFragment fragment;

  AbsPasswordCheckedListener(AbsPasswordFragment_ViewBinding binding, AbsPasswordFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    fragment.onShowPasswordCheckedChanged(isChecked);
  }
}
