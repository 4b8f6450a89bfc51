/*
 * Handles protocol 1.2 push messages whose action is launch_internal_webview and that carry url
 * and description. The link is opened either through a PushNotifier web-view notification or by
 * starting CustomTabService with both values as extras.
 */
package com.solrovia.playfi.pushnotification.handler.protocol;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.solrovia.playfi.pushnotification.handler.CustomTabService;
import com.solrovia.playfi.pushnotification.handler.PushNotifier;

class InternalWebviewPushHandler extends ChannelPushHandler {

    @Override
    protected boolean matches(Bundle message) {

        String action = message.getString("action");

        if (action == null) {

            return false;
        }

        switch (action) {

            case "launch_internal_webview":

                return message.containsKey("url") && message.containsKey("description");

            default:

                return false;

        }
    }

    @Override
    protected void deliver(Context context, Bundle message) {

        // matches has already required the action, url and description keys, so this re-read finds
        // the same action.
        String action = message.getString("action");

        if (action == null) {

            return;
        }

        switch (action) {

            case "launch_internal_webview":

                String url = message.getString("url");
                String desc = message.getString("description");

                // The path depends on API level: from Android O (API 26) the notification path is
                // used, and below it the service is started directly, where Android's
                // background-service start limits do not apply.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    PushNotifier.showWebViewNotification(context, url, desc);

                } else {

                    Intent serviceIntent = new Intent(context, CustomTabService.class);
                    serviceIntent.putExtra("com.solrovia.playfi.pushnotification.messagehandler.Url", url);
                    serviceIntent.putExtra("com.solrovia.playfi.pushnotification.messagehandler.Desc", desc);
                    context.startService(serviceIntent);
                }


                break;
        }
    }

}
