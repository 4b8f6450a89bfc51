/*
 * Hands a debounced tap on the unable-to-connect screen's search-again button to the fragment's
 * launchSearchingFragment, so repeated quick taps do not send duplicate broadcasts.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SearchAgainClickListener extends DebouncingOnClickListener {
  final UnableToConnectFragment_ViewBinding binding;

  final UnableToConnectFragment fragment;

  SearchAgainClickListener(UnableToConnectFragment_ViewBinding binding,
      UnableToConnectFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.launchSearchingFragment();
  }
}
