/*
 * Pages through the whole live-station list from the shared session in blocks of up to 1000,
 * handing each station to getStationIndex. The owner's pendingUpdate flag is true for the whole
 * load and false once it ends. Paging stops on a short page, a null or error response, or an
 * exception.
 */
package com.solrovia.playfi.iheartradio.ui;

import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;

class LiveStationLoader implements Runnable {

    final IHeartRadioManager owner;
    final AppSession service;

    LiveStationLoader(final IHeartRadioManager owner, final AppSession service) {
        this.owner = owner;
        this.service = service;
    }

    @Override
    public void run() {
        owner.pendingUpdate = true;
        final int LARGEST_COUNT = 1000; // Starting at 0 and 1000 stations
        int offset = 0;
        boolean listDone = false;
        do {
            try {
                // Only the page size and offset change between requests; every other argument is
                // fixed.
                final LiveStationDataSet stationSet = service.loadLiveStations(LARGEST_COUNT, offset, "", "", "", "", "", "", "", false, "");
                if (stationSet != null && stationSet.getErrors() == null) {
                    final int stationCount = stationSet.getLivestations() != null ?
                            stationSet.getLivestations().length : 0;

                    // A page shorter than 1000 is the last: with 2350 stations, pages of 1000,
                    // 1000 and 350 move offset to 1000, 2000 and 2350, and the third ends the
                    // loop; an exact multiple of 1000 needs one more, empty, page.
                    if (stationCount < LARGEST_COUNT) {
                        listDone = true;
                    }
                    offset += stationCount;

                    if (stationCount > 0) {
                        for (final LiveStation station : stationSet.getLivestations()) {
                            service.getStationIndex(station);
                        }
                    }
                } else {
                    // A null set or one with errors ends paging here; the flag is cleared by the
                    // line after the loop.
                    listDone = true;
                }

            } catch (IHeartRadioException e) {
                owner.pendingUpdate = false;
                e.printStackTrace();
                listDone = true;
            }
        } while (!listDone);
        owner.pendingUpdate = false;
    }
}
