package com.solrovia.playfi.sling.ui;

import android.view.View;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * This class defines a generic click listener that can be used to select a zone.
 */
public class ZoneClickListener implements View.OnClickListener {

    /**
     * Interface definition for a callback to be invoked when a zone is selected.
     */
    public interface ZoneSelectionCallback {
        /**
         * Called when a zone is selected.
         *
         * @param zone selected zone.
         */
        void onZoneSelected(final ZoneId zone);
    }

    private final ZoneId zone;
    /**
     * Must not be null: onClick calls it without a check, once for every click.
     */
    private final ZoneSelectionCallback callback;

    /**
     * Constructor for ZoneClickListener.
     * @param zone zone that will be selected when onClick is called.
     * @param callback callback when zone is selected.
     */
    ZoneClickListener(final ZoneId zone, final ZoneSelectionCallback callback) {
        this.zone = zone;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Logs under the SlingClickListener tag rather than this class name, so search the log by
        // that tag.
        Logger.debug("SlingClickListener", String.format("onClick - mZoneEnum: %s", zone));
        callback.onZoneSelected(zone);
    }
}
