package com.solrovia.playfi.radiodotcom.ui.d;

/**
 * <p>Interfaces containing methods that control various dismissable properties of its implementing component.</p>
 */
public interface Dismissable {

    /**
     * <p>Request for dismissal of the implementing component.</p>
     */
    void dismiss();
}
