/*
 * Debounced click listener that calls goToWifiSetting() on the held SSIDLoadingActivity.
 * DebouncingOnClickListener ignores repeat taps that arrive before it re-enables itself on the
 * main thread.
 */
package com.solrovia.playfi.setup.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class WifiSettingsClickListener extends DebouncingOnClickListener {
  final SSIDLoadingActivity_ViewBinding binding;

  final SSIDLoadingActivity activity;

  WifiSettingsClickListener(SSIDLoadingActivity_ViewBinding binding, SSIDLoadingActivity activity) {
    this.binding = binding;
    this.activity = activity;
  }

  @Override
  public void doClick(View view) {
    activity.goToWifiSetting();
  }
}
