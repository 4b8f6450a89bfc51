/*
 * Forwards each click to the search fragment's troubleshoot(). The ButterKnife debouncing base
 * class ignores repeat clicks until the next main-loop pass, and the binding field is not read.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SearchFragmentTroubleshootListener extends DebouncingOnClickListener {
  final SearchFragment_ViewBinding binding;
  final SearchFragment fragment;

  SearchFragmentTroubleshootListener(
      SearchFragment_ViewBinding binding, SearchFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.troubleshoot();
  }
}
