/*
 * Debounced click listener that calls refreshNetworkList() on the held SSIDLoadingActivity.
 * DebouncingOnClickListener ignores repeat taps that arrive before it re-enables itself on the
 * main thread.
 */
package com.solrovia.playfi.setup.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SsidRefreshClickListener extends DebouncingOnClickListener {
  final SSIDLoadingActivity_ViewBinding binding;

  final SSIDLoadingActivity activity;

  SsidRefreshClickListener(SSIDLoadingActivity_ViewBinding binding, SSIDLoadingActivity activity) {
    this.binding = binding;
    this.activity = activity;
  }

  @Override
  public void doClick(View view) {
    activity.refreshNetworkList();
  }
}
