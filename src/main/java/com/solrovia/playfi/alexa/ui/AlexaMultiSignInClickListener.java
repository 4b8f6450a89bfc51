/*
 * Debounced click handler from the view binding that starts Amazon sign-in on the multi-sign-in
 * fragment; Butter Knife's base class drops rapid repeat taps, and the tapped view is ignored.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AlexaMultiSignInClickListener extends DebouncingOnClickListener {

    final AlexaMultiSignInFragment_ViewBinding binding;
    final AlexaMultiSignInFragment fragment;

    AlexaMultiSignInClickListener(AlexaMultiSignInFragment_ViewBinding binding, AlexaMultiSignInFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View p0) {
        fragment.signInWithAmazon();
    }
}
