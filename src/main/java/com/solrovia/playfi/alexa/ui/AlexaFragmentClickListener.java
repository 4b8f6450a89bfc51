/*
 * Debounced click handler from the view binding that runs the fragment's set-up-new-device action;
 * Butter Knife's base class drops rapid repeat taps, and the clicked view is ignored.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AlexaFragmentClickListener extends DebouncingOnClickListener {

    final AlexaFragment_ViewBinding binding;
    final AlexaFragment fragment;

    AlexaFragmentClickListener(AlexaFragment_ViewBinding binding, AlexaFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View p0) {
        fragment.onSetupNewDeviceClicked();
    }
}
