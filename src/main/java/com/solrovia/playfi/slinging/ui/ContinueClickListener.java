/*
 * Forwards each click that ButterKnife's debouncing lets through to the fragment's
 * onContinueClicked, so rapid repeat taps are dropped; it keeps the binding it was built with
 * alongside the fragment.
 */
package com.solrovia.playfi.slinging.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ContinueClickListener extends DebouncingOnClickListener {
    final SlingDialogInstructionsFragment_ViewBinding binding;
    final SlingDialogInstructionsFragment fragment;

    ContinueClickListener(SlingDialogInstructionsFragment_ViewBinding slingDialogInstructionsFragment_ViewBinding, SlingDialogInstructionsFragment slingDialogInstructionsFragment) {
        this.binding = slingDialogInstructionsFragment_ViewBinding;
        this.fragment = slingDialogInstructionsFragment;
    }

    @Override
    public void doClick(View view) {
        this.fragment.onContinueClicked();
    }
}
