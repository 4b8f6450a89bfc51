/*
 * Fetches reference data through the shared session when run: genres, states, cities and cached
 * stations, each only when its matching constructor argument is null. The first session exception
 * stops any fetches left and is only printed.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.Context;

import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.AppSession;

class SessionCleanupTask implements Runnable {

    final IHeartRadioManager owner;
    final String userName;
    final Context context;
    final String authToken;
    final String accountId;
    final String profileId;

    SessionCleanupTask(final IHeartRadioManager owner, final String userName, final Context context, final String authToken, final String accountId, final String profileId) {
        this.owner = owner;
        this.userName = userName;
        this.context = context;
        this.authToken = authToken;
        this.accountId = accountId;
        this.profileId = profileId;
    }

    @Override
    public void run() {
        final AppSession iHeartRadioService = AppSession.getInstance();
        try {
            // Each null test chooses one fetch; with all four arguments non-null, run makes no
            // session calls.
            if (userName == null) {
                iHeartRadioService.getGenres(context, false);
            }
            if (authToken == null) {
                iHeartRadioService.getStates(context);
            }
            if (accountId == null) {
                iHeartRadioService.loadCities(context);
            }
            if (profileId == null) {
                iHeartRadioService.loadStationsCached(context, null, -1);
            }
        } catch (IHeartRadioException e) {
            e.printStackTrace();
        }
    }
}
