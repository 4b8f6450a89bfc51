/*
 * Requests a forced push registration again when the locale changes or the app package is
 * replaced, but only if push is enabled.
 */
package com.solrovia.playfi.pushnotification;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.solrovia.playfi.AppSession;

public class PlayFiAmazonSNSRegistrationReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case Intent.ACTION_LOCALE_CHANGED:
            case Intent.ACTION_MY_PACKAGE_REPLACED:
                AppSession app = AppSession.getInstance();
                // If the session has no context yet, the application context is stored before
                // SnsEndpointManager is used.
                if (app.getAppContext() == null) {
                    app.setAppContext(context.getApplicationContext());
                }
                if (SnsEndpointManager.isPushEnabled(context, true)) {
                    SnsEndpointManager.requestRegistration(context, true);
                }
        }
    }
}
