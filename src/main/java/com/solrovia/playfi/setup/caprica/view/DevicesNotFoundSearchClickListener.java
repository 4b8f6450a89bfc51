/*
 * Sends a debounced click to the devices-not-found fragment's launchSearchingFragment; as a
 * ButterKnife DebouncingOnClickListener, doClick runs in place of onClick and rapid repeat taps
 * are suppressed.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class DevicesNotFoundSearchClickListener extends DebouncingOnClickListener {
  final DevicesNotFoundFragment_ViewBinding binding;

  final DevicesNotFoundFragment fragment;

  DevicesNotFoundSearchClickListener(DevicesNotFoundFragment_ViewBinding binding,
      DevicesNotFoundFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.launchSearchingFragment();
  }
}
