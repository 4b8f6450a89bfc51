/*
 * Debounced click handler from the view binding that runs the other-app-required fragment's
 * download action; Butter Knife's base class drops rapid repeat taps, and the view is ignored.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AlexaOtherAppClickListener extends DebouncingOnClickListener {

    final AlexaOtherAppRequiredFragment_ViewBinding binding;
    final AlexaOtherAppRequiredFragment fragment;

    AlexaOtherAppClickListener(AlexaOtherAppRequiredFragment_ViewBinding binding, AlexaOtherAppRequiredFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View p0) {
        fragment.downloadApp();
    }
}
