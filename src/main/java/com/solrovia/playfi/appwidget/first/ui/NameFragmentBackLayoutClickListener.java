/*
 * Turns a debounced tap on the back layout into a call to NameFragment.backButtonLayout, with
 * quick repeat taps filtered out by the base listener.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class NameFragmentBackLayoutClickListener extends DebouncingOnClickListener {
  final NameFragment_ViewBinding binding;
  final NameFragment fragment;

  NameFragmentBackLayoutClickListener(NameFragment_ViewBinding binding, NameFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.backButtonLayout();
  }
}
