/*
 * Routes each incoming push bundle to a handler chosen by its protocol_version, and a missing
 * version is looked up as an empty string. Any exception from the lookup or the handling is logged
 * through Logger instead of propagating.
 */
package com.solrovia.playfi.pushnotification.handler.protocol;

import android.content.Context;
import android.os.Bundle;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.DefaultValueMap;

import java.util.Map;

public class PushDispatcher {

    private static final Map<String, PushHandler> handlers;

    static {

        // MessagePushHandler is given to the DefaultValueMap constructor rather than registered
        // under a key.
        handlers = new DefaultValueMap<>(new MessagePushHandler());

        handlers.put("1.1", new ActionPushHandler());
        handlers.put("1.2", new InternalWebviewPushHandler());
    }

    public static void dispatch(Context context, Bundle message) {

        String protocolVersion = message.getString("protocol_version", "");

        try {

            PushHandler handler = handlers.get(protocolVersion);

            handler.handle(context, message);

        } catch (Exception e) {

            Logger.recordException2(e);
        }
    }

}
