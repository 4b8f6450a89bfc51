/*
 * Zone-selection callback that logs the chosen zone under the owner's tag and asks the owning
 * now-playing fragment to show its sling transfer dialog for that zone.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sling.ui.ZoneClickListener;

class SlingClickListener implements ZoneClickListener.ZoneSelectionCallback {
    final AbstractNowPlayingFragment owner;

    SlingClickListener(AbstractNowPlayingFragment abstractNowPlayingFragment) {
        this.owner = abstractNowPlayingFragment;
    }

    public void onZoneSelected(ZoneId zoneId) {
        Logger.debug(owner.tag, String.format("SlingClickInterface - showTransferDialog - %s", zoneId));
        owner.showSlingTransferDialog(zoneId);
    }
}
