/*
 * Routes a debounced tap on the password screen's next button to the fragment's
 * onNextButtonClicked; extending DebouncingOnClickListener makes doClick the entry point and
 * swallows rapid repeat taps.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class NextButtonClickListener extends DebouncingOnClickListener {
  final AbsPasswordFragment_ViewBinding binding;

  final AbsPasswordFragment fragment;

  NextButtonClickListener(AbsPasswordFragment_ViewBinding binding,
      AbsPasswordFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onNextButtonClicked();
  }
}
