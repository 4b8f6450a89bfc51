/*
 * Forwards a click to the skill fragment's launchAlexaAppButton, with the debouncing base class
 * dropping a repeat click that arrives before it resets; the binding field is held but not read
 * here.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class LaunchAlexaAppClickListener extends DebouncingOnClickListener {
  final AbsAlexaConnectedSpeakerSkillFragment_ViewBinding binding;
  final AbsAlexaConnectedSpeakerSkillFragment fragment;

  LaunchAlexaAppClickListener(AbsAlexaConnectedSpeakerSkillFragment_ViewBinding binding, AbsAlexaConnectedSpeakerSkillFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View p0) {
    fragment.launchAlexaAppButton();
  }
}
