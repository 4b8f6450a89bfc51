package com.solrovia.playfi.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import c.d.a.d_2;

import com.philips.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;

public class TooltipController {

    c.d.a.r tooltip;

    /**
     * Shows a tooltip with a title and no body text, after the anchor's next layout.
     */
    public void show(Activity activity, View anchorView, int position, String title, TooltipCallback callback) {
        scheduleShow(activity, anchorView, position, title, null, callback);
    }

    private void scheduleShow(Activity activity, View anchorView, int position, String title, String text, TooltipCallback callback) {
        // This waits for the next layout pass so the anchor's position is known.
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new TooltipLayoutListener(this, anchorView, activity, position, title, text, callback));
    }

    void showAt(Activity activity, Rect anchorRect, int position, String title, String text, TooltipCallback callback) {
        d_2 options = d_2.a(anchorRect, title, text);
        // Opaque black when the theme defines tooltip_light, opaque white otherwise.
        options.b(true);
        options.a(position);
        options.a(false);

        if (ApplicationSingleton.hasThemeAttribute(activity, R.attr.tooltip_light)) {
            options.b(0xff000000);
        }
        else {
            options.b(0xffffffff);
        }

        // The reference is kept until dismiss() runs or the state listener clears it.
        this.tooltip = c.d.a.r.a(activity, options, new TooltipStateListener(this, callback));
    }

    public void dismiss(boolean animate) {
        if (this.tooltip != null) {
            this.tooltip.a(animate);
            // Clearing the field makes repeated dismiss() calls no-ops.
            this.tooltip = null;
        }
    }
}
