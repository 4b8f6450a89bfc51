package com.solrovia.playfi.setup.ui;

import android.text.style.ClickableSpan;
import android.view.View;

/** Clickable span that opens the setup prompt with the enabled flag set */
class SetupInstructionsEnableSpan extends ClickableSpan {
    /**
     * Passing true is the only difference from SetupInstructionsDisableSpan, which opens the same
     * prompt with false.
     */
    final SetupInstructionsFragment fragment;


    SetupInstructionsEnableSpan(SetupInstructionsFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View widget) {
        fragment.openSetupPrompt(true);
    }

}
