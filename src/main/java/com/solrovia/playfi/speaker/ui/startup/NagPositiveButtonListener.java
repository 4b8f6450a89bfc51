/*
 * Forwards each click to the nag fragment's positiveButton(). The ButterKnife debouncing base
 * class drops extra clicks until the next main-loop pass, and the binding field is kept but not
 * read.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class NagPositiveButtonListener extends DebouncingOnClickListener {
  final NagFragment_ViewBinding binding;
  final NagFragment fragment;

  NagPositiveButtonListener(
      NagFragment_ViewBinding binding, NagFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.positiveButton();
  }
}
