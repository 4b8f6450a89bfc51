/*
 * Turns a debounced tap on the bound view into a call to CreateWidgetFragment.start, with the base
 * listener filtering quick repeat taps.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class CreateWidgetStartClickListener extends DebouncingOnClickListener {
  final CreateWidgetFragment_ViewBinding binding;
  final CreateWidgetFragment fragment;

  CreateWidgetStartClickListener(CreateWidgetFragment_ViewBinding binding, CreateWidgetFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.start();
  }
}
