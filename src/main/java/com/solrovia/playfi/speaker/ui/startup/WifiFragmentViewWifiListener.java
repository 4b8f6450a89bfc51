/*
 * Forwards each click to the wifi fragment's viewWifi(). ButterKnife's debouncing base class drops
 * repeat clicks until the next main-loop pass, and the binding field is not read.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class WifiFragmentViewWifiListener extends DebouncingOnClickListener {
  final WifiFragment_ViewBinding binding;
  final WifiFragment fragment;

  WifiFragmentViewWifiListener(
      WifiFragment_ViewBinding binding, WifiFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.viewWifi();
  }
}
