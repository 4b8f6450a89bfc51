package com.solrovia.playfi.radiodotcom.ui.d;

/**
 * <p>Interfaces containing methods that control various refreshable properties of its implementing component.</p>
 */
public interface Refreshable {

    /**
     * <p>Request a refresh of the implementing component.</p>
     */
    void refresh();
}
