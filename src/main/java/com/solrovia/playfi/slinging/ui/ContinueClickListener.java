package com.solrovia.playfi.slinging.ui;

import android.view.View;

import butterknife.a.b_2;

/**
 * Any view passed to a() is ignored; the call always goes to onContinueClicked of the fragment
 * given at construction.
 */
class ContinueClickListener extends b_2 {
    final SlingDialogInstructionsFragment_ViewBinding binding;
    final SlingDialogInstructionsFragment fragment;

    ContinueClickListener(SlingDialogInstructionsFragment_ViewBinding slingDialogInstructionsFragment_ViewBinding, SlingDialogInstructionsFragment slingDialogInstructionsFragment) {
        this.binding = slingDialogInstructionsFragment_ViewBinding;
        this.fragment = slingDialogInstructionsFragment;
    }

    @Override
    public void a(View view) {
        this.fragment.onContinueClicked();
    }
}
