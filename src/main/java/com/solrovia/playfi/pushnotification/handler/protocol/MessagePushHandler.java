/*
 * Handles plain text pushes: any message containing a message key matches, and deliver shows the
 * main notification only when that value reads as a non-null string.
 */
package com.solrovia.playfi.pushnotification.handler.protocol;

import android.content.Context;
import android.os.Bundle;

import com.solrovia.playfi.pushnotification.handler.PushNotifier;

class MessagePushHandler extends ChannelPushHandler {

    @Override
    protected boolean matches(Bundle message) {
        return message.containsKey("message");
    }

    @Override
    protected void deliver(Context context, Bundle message) {
        String msg = message.getString("message", null);

        if (msg != null) {

            PushNotifier.showMainNotification(context, msg);
        }
    }

}
