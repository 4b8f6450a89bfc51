/*
 * Empty hooks for a tooltip being shown or hidden, so subclasses override only the ones they need.
 */
package com.solrovia.playfi.widget;

import android.view.View;

public class TooltipCallback {

    public void onShown(View v) {
        // no-op
    }

    public void onHidden(View v) {
        // no-op
    }

}
