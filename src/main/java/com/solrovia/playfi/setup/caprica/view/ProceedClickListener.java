/*
 * Sends a debounced tap to the devices-not-found fragment's proceedToCapricaSetupActivity; as a
 * DebouncingOnClickListener it works through doClick and suppresses rapid repeat taps.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ProceedClickListener extends DebouncingOnClickListener {
  final DevicesNotFoundFragment_ViewBinding binding;

  final DevicesNotFoundFragment fragment;

  ProceedClickListener(DevicesNotFoundFragment_ViewBinding binding,
      DevicesNotFoundFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.proceedToCapricaSetupActivity();
  }
}
