/*
 * Template for push handlers: the final handle checks matches first, checks the channel only for
 * matching messages, and calls deliver only when both pass.
 */
package com.solrovia.playfi.pushnotification.handler.protocol;

import android.content.Context;
import android.os.Bundle;

abstract class BasePushHandler implements PushHandler {

    protected abstract boolean matches(Bundle message);
    protected abstract boolean isChannelIdMissing(Context context, Bundle message);
    protected abstract void deliver(Context context, Bundle message);

    @Override
    public final void handle(Context context, Bundle message) {
        if (matches(message) && !isChannelIdMissing(context, message)) {
            deliver(context, message);
        }
    }

}
