/*
 * Forwards a click on the post button to onHttpsPost; the debouncing base class ignores a second
 * click arriving before it resets, so a double tap starts only one post task.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class HttpsPostClickListener extends DebouncingOnClickListener {
  final AlexaConnectedSpeakerTestFragment_ViewBinding binding;
  final AlexaConnectedSpeakerTestFragment fragment;

  HttpsPostClickListener(AlexaConnectedSpeakerTestFragment_ViewBinding binding, AlexaConnectedSpeakerTestFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View p0) {
    fragment.onHttpsPost();
  }
}
