/*
 * Handles two local broadcasts for the endpoint manager it holds. A login broadcast enables the
 * logged-in service's type and, if push is enabled, forces a new registration. A brand-found
 * broadcast, as sent by PlayFiBrandListenerService with endpoint type ARNs, turns those strings
 * back into brands, enables each one and forces registration.
 */
package com.solrovia.playfi.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.player.MediaSourceType;

import java.util.ArrayList;

class PushBroadcastReceiver extends BroadcastReceiver {
    final SnsEndpointManager registry;

    PushBroadcastReceiver(SnsEndpointManager manager) {
        super();
        registry = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.solrovia.playfi.pushnotification.user_logged_in_intent_action": {
                // The extra is a serialized MediaSourceType, mapped to its music service the same
                // way the preset grid does it.
                AppSession.MusicService service = AppSession.getServiceForContent((MediaSourceType) intent.getSerializableExtra("com.solrovia.playfi.pushnotification.service_name_intent_extra"));
                // A service that is already enabled triggers nothing, so repeated logins do not
                // re-register.
                if (!registry.isTypeEnabled(service)) {
                    registry.enableType(service);
                    if (SnsEndpointManager.isPushEnabled(context, true)) {
                        SnsEndpointManager.requestRegistration(context, true);
                    }
                }
                break;
            }
            case "com.solrovia.playfi.pushnotification.speaker_brand_found_intent_action": {
                ArrayList<String> results = intent.getStringArrayListExtra("com.solrovia.playfi.pushnotification.speaker_brand_intent_extra");
                // An empty list skips both the enabling and the registration request.
                if (!results.isEmpty()) {
                    for (Brand endpoint : SnsEndpointManager.toEndpointTypes(results)) {
                        registry.enableEndpointType(endpoint);
                    }
                    SnsEndpointManager.requestRegistration(context, true);
                }
            }
        }
    }
}
