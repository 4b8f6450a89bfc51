/*
 * Routes taps on the splash screen's next button to the fragment's nextButton.
 * DebouncingOnClickListener, from ButterKnife, drops rapid repeat clicks before doClick is called.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class NextButtonClickListener extends DebouncingOnClickListener {

    final AlexaConnectedSpeakerSplashScreenFragment_ViewBinding binding;

    final AlexaConnectedSpeakerSplashScreenFragment fragment;

    NextButtonClickListener(AlexaConnectedSpeakerSplashScreenFragment_ViewBinding binding, AlexaConnectedSpeakerSplashScreenFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.nextButton();
    }
}
