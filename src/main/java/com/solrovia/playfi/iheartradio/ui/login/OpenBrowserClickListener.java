/*
 * Forwards clicks from the bound button to the fragment's openBrowser. The
 * DebouncingOnClickListener base drops repeat clicks that arrive within its short window, so rapid
 * taps count as one.
 */
package com.solrovia.playfi.iheartradio.ui.login;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class OpenBrowserClickListener extends DebouncingOnClickListener {
  final IHeartRadioCapricaLoginFragment_ViewBinding binding;

  final IHeartRadioCapricaLoginFragment fragment;

  OpenBrowserClickListener(
      IHeartRadioCapricaLoginFragment_ViewBinding binding,
      IHeartRadioCapricaLoginFragment fragment) {
    super();
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.openBrowser();
  }
}
