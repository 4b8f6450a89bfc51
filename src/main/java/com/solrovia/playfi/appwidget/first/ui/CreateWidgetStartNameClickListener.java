/*
 * Turns a debounced tap into a call to CreateWidgetFragment.startNameFragment; the base listener
 * drops quick repeat taps so the name screen isn't opened twice.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class CreateWidgetStartNameClickListener extends DebouncingOnClickListener {
  final CreateWidgetFragment_ViewBinding binding;
  final CreateWidgetFragment fragment;

  CreateWidgetStartNameClickListener(CreateWidgetFragment_ViewBinding binding, CreateWidgetFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.startNameFragment();
  }
}
