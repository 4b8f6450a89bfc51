/*
 * Hands a debounced tap on the unable-to-connect screen's other-options button to the fragment's
 * launchDeviceNotFound, which broadcasts a switch to the devices-not-found screen.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class TrySomethingElseClickListener extends DebouncingOnClickListener {
  final UnableToConnectFragment_ViewBinding binding;

  final UnableToConnectFragment fragment;

  TrySomethingElseClickListener(UnableToConnectFragment_ViewBinding binding,
      UnableToConnectFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.launchDeviceNotFound();
  }
}
