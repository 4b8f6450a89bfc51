package com.solrovia.playfi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * A {@link BroadcastReceiver} which handles caprica service login requests and Sling login success notifications.
 */
class LoginRequestReceiver extends BroadcastReceiver {

    // -- Dependencies -- //

    final PlayFiApplication application;

    // -- Interface Methods -- //

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without an action is ignored completely, before any extras are read.
        if (intent.getAction() != null) {
            MediaSourceType source = (MediaSourceType) intent.getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra");
            String username = intent.getStringExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra");
            ZoneId zone = (ZoneId) intent.getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra");
            String comboDeviceId = intent.getStringExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra");

            // Determine if the action is one that leads to a login.
            boolean autoLogin = false;
            // Both the login request and the Sling login-success notification lead to a login. Any
            // other action reads the extras and then does nothing.
            switch (intent.getAction()) {
                case "com.solrovia.playfi.sdk.player.caprica_service_login_request": {
                    autoLogin = true;
                    break;
                }
                case "com.solrovia.playfi.sdk.player.caprica_sling_login_success_notification": {
                    autoLogin = true;
                    break;
                }
            }

            if (autoLogin) {

                AppSession appSession = AppSession.getInstance();
                // When isStatusOk fails, the request is stored below and not sent now.
                if (application.isStatusOk(comboDeviceId)) { // Check that we are in a good state to do the login.
                    // Only an externally launched app resets the flag, marks the intro as shown,
                    // launches the Sling login and drops any pending login. The login below is
                    // sent in both cases.
                    if (appSession.isLaunchedExternally()) {

                        appSession.setLaunchedExternally(false);
                        appSession.setIntroShown(true);

                        application.launchSlingLogin(username, zone, source, comboDeviceId);

                        application.clearPendingLogin();
                    }

                    PlayerManager playerFacade = PlayerManager.getInstance();
                    // A null username is sent as an empty string, and the password is always
                    // empty.
                    playerFacade.playSourceUnflagged(
                            zone,
                            (null != username ? username : ""),
                            "",
                            source,
                            comboDeviceId);
                } else {
                    // Put the login in an outstanding state that can be dealt with once the app is in the right state.
                    application.hasPendingLogin = true;
                    // Each deferred request overwrites the pending one, so only the latest request
                    // is kept.
                    application.pendingSource = source;
                    application.pendingUsername = username;
                    application.pendingZone = zone;
                    application.pendingComboDeviceId = comboDeviceId;

                    // If a current activity is present at the time, show the dialog to complete the login process
                    // to the service.
                    if (null != application.currentActivity && !application.isUpdateDownloaderActivity(application.currentActivity)) {
                        // No dialog is shown when no activity is present or the update downloader
                        // is in front. The request simply stays pending.
                        application.showLoginDialog(
                                application.currentActivity,
                                source,
                                username,
                                zone,
                                comboDeviceId
                        );
                    }
                }
            }
        }
    }

    // -- Constructor -- //

    /**
     * Constructs a new instance.
     */
    LoginRequestReceiver(PlayFiApplication application) {
        this.application = application;
    }
}
