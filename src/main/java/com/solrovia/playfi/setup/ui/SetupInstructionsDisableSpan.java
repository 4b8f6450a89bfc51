package com.solrovia.playfi.setup.ui;

import android.text.style.ClickableSpan;
import android.view.View;

/** Clickable span that opens the setup prompt with the enabled flag cleared */
class SetupInstructionsDisableSpan extends ClickableSpan {
    /**
     * Passing false is the only difference from SetupInstructionsEnableSpan, which opens the same
     * prompt with true.
     */
    final SetupInstructionsFragment fragment;


    SetupInstructionsDisableSpan(SetupInstructionsFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View widget) {
        fragment.openSetupPrompt(false);
    }

}
