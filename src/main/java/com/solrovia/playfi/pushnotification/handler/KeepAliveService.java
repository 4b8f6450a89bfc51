package com.solrovia.playfi.pushnotification.handler;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Service that a browser binds while it shows a Custom Tab opened by the app, which keeps the
 * app's process alive meanwhile. It does no work of its own.
 */
public class KeepAliveService extends Service {

    private static final Binder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
