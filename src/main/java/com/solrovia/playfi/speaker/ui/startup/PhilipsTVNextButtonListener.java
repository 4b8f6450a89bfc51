/*
 * Forwards each click to the setup fragment's onNextButtonClicked(). The ButterKnife debouncing
 * base class drops rapid repeat clicks, and the stored binding is not read in this class.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class PhilipsTVNextButtonListener extends DebouncingOnClickListener {
  final PhilipsTVSetupFragment_ViewBinding binding;
  final PhilipsTVSetupFragment fragment;

  PhilipsTVNextButtonListener(
      PhilipsTVSetupFragment_ViewBinding binding, PhilipsTVSetupFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onNextButtonClicked();
  }
}
