package com.solrovia.playfi.setup;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * <p>
 * Clickable span that launches the setup prompt with the flag set.
 * </p>
 */
class PowerOnLinkSpanEnabled extends ClickableSpan {
    final SetupPowerOnActivity activity;

    PowerOnLinkSpanEnabled(SetupPowerOnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // Passes true. PowerOnLinkSpanDisabled is the same span but passes false.
        activity.launchSetupPrompt(true);
    }
}
