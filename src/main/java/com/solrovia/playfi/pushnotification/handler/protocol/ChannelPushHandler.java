/*
 * Fixes the channel check for subclasses: delivery is blocked whenever AppSession reports the push
 * notification channel disabled, whatever the message holds.
 */
package com.solrovia.playfi.pushnotification.handler.protocol;

import android.content.Context;
import android.os.Bundle;

import com.solrovia.playfi.AppSession;

abstract class ChannelPushHandler extends BasePushHandler {

    @Override
    protected final boolean isChannelIdMissing(Context context, Bundle message) {
        return !AppSession.isNotificationChannelEnabled(context, "push_notification_channel_id");
    }

}
