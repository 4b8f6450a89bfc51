/*
 * Debounced click handler from the view binding that starts Amazon sign-in on the language
 * fragment; Butter Knife's base class drops rapid repeat taps, and the view is ignored.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AlexaLanguageClickListener extends DebouncingOnClickListener {

    final AlexaLanguageFragment_ViewBinding binding;
    final AlexaLanguageFragment fragment;

    AlexaLanguageClickListener(AlexaLanguageFragment_ViewBinding binding, AlexaLanguageFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View p0) {
        fragment.signInWithAmazon();
    }
}
