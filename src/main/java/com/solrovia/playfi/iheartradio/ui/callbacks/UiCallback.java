package com.solrovia.playfi.iheartradio.ui.callbacks;

/**
 * Callbacks to show, hide and reset UI elements.
 */
public interface UiCallback {

    /**
     * This interface does not enforce any order among show, hide and reset.
     */
    void onShow();

    void onHide();

    void onReset();

}
