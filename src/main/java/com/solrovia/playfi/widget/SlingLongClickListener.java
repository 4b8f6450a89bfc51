/*
 * Handles a long click on a zone: logs the zone id under the fragment's tag, then opens the
 * fragment's transfer dialog for that zone.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sling.ui.ZoneLongClickListener;

class SlingLongClickListener implements ZoneLongClickListener.LongClickCallback {

    final AbstractNowPlayingFragment owner;

    SlingLongClickListener(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onZoneLongClick(ZoneId zoneId) {
        Logger.debug(owner.tag, String.format("SlingLongClickInterface - showTransferDialog - %s", zoneId));
        owner.showSlingTransferDialog(zoneId);
    }
}
