/*
 * Callback interface with a single no-argument update notification.
 */
package com.solrovia.playfi.pandora.ui.callbacks;

public interface UpdateListener {

    void onUpdate();
}
