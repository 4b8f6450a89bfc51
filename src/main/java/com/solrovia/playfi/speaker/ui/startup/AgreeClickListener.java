/*
 * Forwards clicks on the bound agree view to EULAFragment.agreeEula. The ButterKnife debouncing
 * superclass filters rapid repeat clicks before doClick runs.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AgreeClickListener extends DebouncingOnClickListener {
  final EULAFragment_ViewBinding binding;

  final EULAFragment fragment;

  AgreeClickListener(EULAFragment_ViewBinding binding, EULAFragment fragment) {
    super();
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View p) {
    fragment.agreeEula();
  }
}
