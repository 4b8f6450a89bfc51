/*
 * Debounced click listener that forwards each tap to the held SetupBrandFragment's yes() method.
 * DebouncingOnClickListener ignores repeat taps that arrive before it re-enables itself on the
 * main thread.
 */
package com.solrovia.playfi.setup.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SetupBrandYesClickListener extends DebouncingOnClickListener {
  final SetupBrandFragment_ViewBinding binding;

  final SetupBrandFragment fragment;

  SetupBrandYesClickListener(SetupBrandFragment_ViewBinding binding, SetupBrandFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.yes();
  }
}
