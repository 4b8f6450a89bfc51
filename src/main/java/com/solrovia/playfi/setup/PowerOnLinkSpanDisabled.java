package com.solrovia.playfi.setup;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * <p>
 * Clickable span that launches the setup prompt with the flag cleared.
 * </p>
 */
class PowerOnLinkSpanDisabled extends ClickableSpan {
    final SetupPowerOnActivity activity;

    PowerOnLinkSpanDisabled(SetupPowerOnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // Passes false. PowerOnLinkSpanEnabled is the counterpart that passes true to
        // launchSetupPrompt.
        activity.launchSetupPrompt(false);
    }
}
