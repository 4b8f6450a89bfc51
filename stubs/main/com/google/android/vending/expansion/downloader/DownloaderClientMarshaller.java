/*
 * Stand-in for the APK-expansion downloader library's DownloaderClientMarshaller (not served by
 * any registry): starts the downloader service when an expansion file is missing, and gives the
 * activity its side of the Messenger connection to that service.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;
    public static final int MSG_ONSERVICECONNECTED = 12;
    public static final String PARAM_NEW_STATE = "newState";
    public static final String PARAM_PROGRESS_TOTAL = "total";
    public static final String PARAM_PROGRESS_DONE = "done";
    public static final String PARAM_PROGRESS_TIME = "time";
    public static final String PARAM_PROGRESS_SPEED = "speed";

    public static final int NO_DOWNLOAD_REQUIRED = DownloaderService.NO_DOWNLOAD_REQUIRED;
    public static final int LVL_CHECK_REQUIRED = DownloaderService.LVL_CHECK_REQUIRED;
    public static final int DOWNLOAD_REQUIRED = DownloaderService.DOWNLOAD_REQUIRED;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) throws NameNotFoundException {
        return DownloaderService.startDownloadServiceIfRequired(context, notificationClient, serviceClass);
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
                                                     Class<?> serviceClass) throws NameNotFoundException {
        PendingIntent pending = PendingIntent.getActivity(context, 0, notificationClient, PendingIntent.FLAG_UPDATE_CURRENT);
        return DownloaderService.startDownloadServiceIfRequired(context, pending, serviceClass);
    }

    public static IStub CreateStub(IDownloaderClient client, Class<?> downloaderService) {
        return new Stub(client, downloaderService);
    }

    private static class Stub implements IStub {
        private final IDownloaderClient client;
        private final Class<?> downloaderServiceClass;
        private boolean bound;
        private Context context;

        private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                switch (msg.what) {
                    case MSG_ONDOWNLOADSTATE_CHANGED:
                        client.onDownloadStateChanged(data.getInt(PARAM_NEW_STATE));
                        break;
                    case MSG_ONDOWNLOADPROGRESS:
                        // Progress is read here from four separate Bundle values, where the
                        // library sends one parcelable DownloadProgressInfo under a single key and
                        // unpacks it with the context's class loader.
                        client.onDownloadProgress(new DownloadProgressInfo(data.getLong(PARAM_PROGRESS_TOTAL),
                                data.getLong(PARAM_PROGRESS_DONE), data.getLong(PARAM_PROGRESS_TIME),
                                data.getFloat(PARAM_PROGRESS_SPEED)));
                        break;
                    case MSG_ONSERVICECONNECTED:
                        client.onServiceConnected((Messenger) data.getParcelable(DownloaderServiceMarshaller.PARAM_MESSENGER));
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        });

        private final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                client.onServiceConnected(new Messenger(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        };

        Stub(IDownloaderClient client, Class<?> downloaderServiceClass) {
            this.client = client;
            this.downloaderServiceClass = downloaderServiceClass;
        }

        @Override
        public Messenger getMessenger() {
            return messenger;
        }

        @Override
        public void connect(Context c) {
            context = c;
            Intent bindIntent = new Intent(c, downloaderServiceClass);
            bindIntent.putExtra(DownloaderServiceMarshaller.PARAM_MESSENGER, messenger);
            bound = c.bindService(bindIntent, connection, Context.BIND_DEBUG_UNBIND);
        }

        @Override
        public void disconnect(Context c) {
            if (bound) {
                c.unbindService(connection);
                bound = false;
            }
            context = null;
        }
    }
}
