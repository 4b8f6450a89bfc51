package com.solrovia.playfi.widget;

/**
 * Clears the controller's tooltip reference on both events, so a later dismiss() does nothing.
 */
class TooltipStateListener extends c.d.a.r.a_2 {

    final TooltipController owner;
    final TooltipCallback callback;

    TooltipStateListener(TooltipController owner, TooltipCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void b(c.d.a.r r) {
        super.b(r);

        this.owner.tooltip = null;

        // The callback is optional; null is skipped.
        if (this.callback != null) {
            this.callback.onShown(r);
        }
    }

    @Override
    public void c(c.d.a.r r) {
        super.c(r);

        this.owner.tooltip = null;

        if (this.callback != null) {
            this.callback.onHidden(r);
        }
    }
}
