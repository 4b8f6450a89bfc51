/*
 * Click listener for the skin setup prompt's next button. The ButterKnife debouncing base class
 * filters repeated taps, and each accepted click is forwarded to the fragment's
 * onNextButtonClicked.
 */
package com.solrovia.playfi.setup.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SkinSetupNextClickListener extends DebouncingOnClickListener {
    final SkinSetupPromptFragment_ViewBinding binding;
    final SkinSetupPromptFragment fragment;

    SkinSetupNextClickListener(SkinSetupPromptFragment_ViewBinding skinSetupPromptFragment_ViewBinding, SkinSetupPromptFragment skinSetupPromptFragment) {
        this.binding = skinSetupPromptFragment_ViewBinding;
        this.fragment = skinSetupPromptFragment;
    }

    /**
     * Called by the debouncing base only for clicks that pass its filter.
     */
    @Override
    public void doClick(View view) {
        fragment.onNextButtonClicked();
    }
}
