/*
 * Clickable text span for the nothing-found screen. Tapping the linked text opens the owning
 * activity's setup prompt.
 */
package com.solrovia.playfi.setup;

import android.text.style.ClickableSpan;
import android.view.View;

class NothingFoundClickableSpan extends ClickableSpan {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupNothingFoundToSetupActivity activity;

    //############################################################################
    // Constructor
    //############################################################################

    NothingFoundClickableSpan(SetupNothingFoundToSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // The widget argument is ignored, and every tap passes true to openSetupPrompt, so this
        // span never opens the prompt with false.
        activity.openSetupPrompt(true);
    }
}
