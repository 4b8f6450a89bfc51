/*
 * Forwards a click on the authorize button to the fragment's onAuthorize; the debouncing base
 * class drops a click that arrives before it has reset, so a double tap starts one authorization.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AuthorizeClickListener extends DebouncingOnClickListener {
  final AlexaConnectedSpeakerTestFragment_ViewBinding binding;
  final AlexaConnectedSpeakerTestFragment fragment;

  AuthorizeClickListener(AlexaConnectedSpeakerTestFragment_ViewBinding binding, AlexaConnectedSpeakerTestFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View p0) {
    fragment.onAuthorize();
  }
}
