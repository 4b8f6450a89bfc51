/*
 * Debounced click listener that forwards each tap to the held SetupBrandFragment's no() method.
 * DebouncingOnClickListener ignores repeat taps that arrive before it re-enables itself on the
 * main thread.
 */
package com.solrovia.playfi.setup.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SetupBrandNoClickListener extends DebouncingOnClickListener {
  final SetupBrandFragment_ViewBinding binding;

  final SetupBrandFragment fragment;

  SetupBrandNoClickListener(SetupBrandFragment_ViewBinding binding, SetupBrandFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.no();
  }
}
