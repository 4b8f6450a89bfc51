/*
 * Forwards each click to the search fragment's playFiDtsVideo(). Through ButterKnife's debouncing
 * base class, repeat clicks before the next main-loop pass are dropped, and the binding field is
 * unused here.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SearchFragmentDtsVideoListener extends DebouncingOnClickListener {
  final SearchFragment_ViewBinding binding;
  final SearchFragment fragment;

  SearchFragmentDtsVideoListener(
      SearchFragment_ViewBinding binding, SearchFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.playFiDtsVideo();
  }
}
