/*
 * Routes a debounced tap on the devices-not-found screen's troubleshoot button to the fragment's
 * troubleshootButtonClicked, with DebouncingOnClickListener filtering out rapid repeat taps.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class TroubleshootClickListener extends DebouncingOnClickListener {
  final DevicesNotFoundFragment_ViewBinding binding;

  final DevicesNotFoundFragment fragment;

  TroubleshootClickListener(DevicesNotFoundFragment_ViewBinding binding,
      DevicesNotFoundFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.troubleshootButtonClicked();
  }
}
