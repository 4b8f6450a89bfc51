/*
 * Passes each click that survives the Butter Knife debouncing base class on to nextButton of the
 * given splash screen fragment, so rapid repeated taps are dropped before doClick is ever reached.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;

class NextButtonClickListener extends butterknife.internal.DebouncingOnClickListener {
    final AlexaSplashScreenFragment_ViewBinding binding;
    final AlexaSplashScreenFragment fragment;

    NextButtonClickListener(AlexaSplashScreenFragment_ViewBinding alexaSplashScreenFragment_viewbinding, AlexaSplashScreenFragment alexasplashscreenfragment){
        super();
        binding = alexaSplashScreenFragment_viewbinding;
        fragment = alexasplashscreenfragment;
    }

    @Override
    public void doClick(View view) {
        fragment.nextButton();
    }
}
