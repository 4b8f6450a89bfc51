/*
 * Forwards clicks on the bound done view to DishMusicInstructionFragment.onDone. The ButterKnife
 * debouncing superclass filters rapid repeat clicks before doClick runs.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class DoneClickListener extends DebouncingOnClickListener {
  final DishMusicInstructionFragment_ViewBinding binding;

  final DishMusicInstructionFragment fragment;

  DoneClickListener(DishMusicInstructionFragment_ViewBinding binding,
      DishMusicInstructionFragment fragment) {
    super();
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View p) {
    fragment.onDone();
  }
}
