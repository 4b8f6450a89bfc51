/*
 * Clickable text span that, when tapped, asks the nothing-found activity to open its setup prompt,
 * passing false as the only argument.
 */
package com.solrovia.playfi.setup;

import android.text.style.ClickableSpan;
import android.view.View;

class NothingFoundClickableSpan2 extends ClickableSpan {
    final SetupNothingFoundToSetupActivity activity;

    NothingFoundClickableSpan2(SetupNothingFoundToSetupActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.openSetupPrompt(false);
    }
}
