/*
 * Common entry point that PushDispatcher calls for each push message.
 */
package com.solrovia.playfi.pushnotification.handler.protocol;

import android.content.Context;
import android.os.Bundle;

interface PushHandler {
    void handle(Context context, Bundle message);
}
