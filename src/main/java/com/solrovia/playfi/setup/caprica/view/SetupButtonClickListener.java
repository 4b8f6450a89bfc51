/*
 * Forwards a debounced tap on the confirm-settings screen's setup button to the fragment's
 * onSetupButtonClicked; doClick replaces onClick and rapid repeat taps are dropped.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SetupButtonClickListener extends DebouncingOnClickListener {
  final ConfirmSettingsFragment_ViewBinding binding;

  final ConfirmSettingsFragment fragment;

  SetupButtonClickListener(ConfirmSettingsFragment_ViewBinding binding,
      ConfirmSettingsFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onSetupButtonClicked();
  }
}
