/*
 * Long-press listener bound to one zone: it logs the press and hands the stored ZoneId to its
 * callback.
 */
package com.solrovia.playfi.sling.ui;

import android.view.View;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ZoneId;

public class ZoneLongClickListener implements View.OnLongClickListener  {
    private final ZoneId zone;
    private final LongClickCallback callback;

    ZoneLongClickListener(ZoneId zone, LongClickCallback callback) {
        this.zone = zone;
        this.callback = callback;
    }

    @Override
    public boolean onLongClick(View v) {
        Logger.debug("SlingLongClickListener",String.format("onLongClick - mZoneEnum: %s", zone));
        callback.onZoneLongClick(zone);
        // Returning true consumes the long-press, so Android does not also deliver a click to the
        // view.
        return true;
    }

    public interface LongClickCallback {
        void onZoneLongClick(ZoneId zone);
    }
}
