/*
 * Shows a tap-target tooltip at the center of an anchor view and tracks the one on screen. show
 * waits for the anchor's next global layout, where TooltipLayoutListener measures the center and
 * calls showAt. The displayed view stays in tooltip until dismiss, a tap or a cancel clears it.
 */
package com.solrovia.playfi.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;

public class TooltipController {

    com.getkeepsafe.taptargetview.TapTargetView tooltip;

    public void show(Activity activity, View anchorView, int position, String title, TooltipCallback callback) {
        // No body text is passed, so the tooltip shows only its title.
        scheduleShow(activity, anchorView, position, title, null, callback);
    }

    private void scheduleShow(Activity activity, View anchorView, int position, String title, String text, TooltipCallback callback) {
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new TooltipLayoutListener(this, anchorView, activity, position, title, text, callback));
    }

    void showAt(Activity activity, Rect anchorRect, int position, String title, String text, TooltipCallback callback) {
        TapTarget options = TapTarget.forBounds(anchorRect, title, text);
        options.transparentTarget(true);
        options.id(position);
        // Not cancelable, so a tap outside the target does not close it.
        options.cancelable(false);

        if (AppSession.hasThemeAttribute(activity, R.attr.tooltip_light)) {
            options.outerCircleColorInt(0xff000000);
        }
        else {
            options.outerCircleColorInt(0xffffffff);
        }

        this.tooltip = com.getkeepsafe.taptargetview.TapTargetView.showFor(activity, options, new TooltipStateListener(this, callback));
    }

    /**
     * Does nothing when no tooltip is showing, so repeated calls have no effect.
     */
    public void dismiss(boolean animate) {
        if (this.tooltip != null) {
            this.tooltip.dismiss(animate);
            this.tooltip = null;
        }
    }
}
