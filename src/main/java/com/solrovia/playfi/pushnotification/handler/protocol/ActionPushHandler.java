/*
 * Handles protocol 1.1 push messages whose action is launch_external_browser or prompt_app_update.
 * A message is accepted only when the fields that action needs are present, and it is then shown
 * as an action notification through PushNotifier.
 */
package com.solrovia.playfi.pushnotification.handler.protocol;

import android.content.Context;
import android.os.Bundle;

import com.solrovia.playfi.pushnotification.handler.PushNotifier;

class ActionPushHandler extends ChannelPushHandler {

    @Override
    protected boolean matches(Bundle message) {

        String action = message.getString("action");

        if (action == null) {

            return false;
        }

        switch (action){

            case "launch_external_browser":

                // A browser action needs both url and description; their values are read only
                // later, in deliver.
                return message.containsKey("url") && message.containsKey("description");

            case "prompt_app_update":

                return message.containsKey("description") && message.containsKey("app_version");

            default:

                return false;
        }
    }

    @Override
    protected void deliver(Context context, Bundle message) {

        String action = message.getString("action");

        if (action == null) {

            return;
        }

        switch (action){

            case "launch_external_browser":

                String url = message.getString("url");
                String msg = message.getString("description");

                PushNotifier.showActionNotification(action, msg, context, url);

                break;
            case "prompt_app_update":

                msg = message.getString("description");
                // The version is compared with Integer.parseInt, so a non-numeric value throws,
                // and PushDispatcher catches and logs that exception. For example, 7001228 shows
                // the prompt and 7001227 does not.
                String ver = message.getString("app_version");
                String feature = message.getString("app_feature");

                // Prompt only for versions above 7001227.
                if(7001227 < Integer.parseInt(ver)){
                    PushNotifier.showActionNotification(action, msg, context);
                }

                break;
        }
    }

}
