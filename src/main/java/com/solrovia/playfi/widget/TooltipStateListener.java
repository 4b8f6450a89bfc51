/*
 * When the user taps or cancels the tooltip, clears the controller's tooltip reference, then
 * reports onHidden to the optional callback.
 */
package com.solrovia.playfi.widget;

class TooltipStateListener extends com.getkeepsafe.taptargetview.TapTargetView.Listener {

    final TooltipController owner;
    final TooltipCallback callback;

    TooltipStateListener(TooltipController owner, TooltipCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onTargetCancel(com.getkeepsafe.taptargetview.TapTargetView r) {
        super.onTargetCancel(r);

        // Because the reference is cleared, a later dismiss call on the controller does nothing
        // for this already-closed tooltip.
        this.owner.tooltip = null;

        if (this.callback != null) {
            this.callback.onHidden(r);
        }
    }

    @Override
    public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView r) {
        super.onTargetClick(r);

        this.owner.tooltip = null;

        if (this.callback != null) {
            this.callback.onHidden(r);
        }
    }
}
