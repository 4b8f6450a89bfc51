/*
 * Stand-in for the APK-expansion downloader library's impl.DownloaderService (not served by any
 * registry, together with the licensing library it uses). Before a download it runs the licence
 * check against the public key that getPublicKey() returns; that check always refuses here, so
 * the service reports STATE_FAILED_UNLICENSED to its client and downloads nothing.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;
    public static final String EXTRA_PENDING_INTENT = "EPI";

    private int state = IDownloaderClient.STATE_IDLE;
    private int flags;
    private Messenger clientMessenger;

    private final Messenger serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    clientMessenger = msg.getData().getParcelable(DownloaderServiceMarshaller.PARAM_MESSENGER);
                    notifyState();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    flags = msg.getData().getInt(DownloaderServiceMarshaller.PARAMS_FLAGS);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    if (state != IDownloaderClient.STATE_FAILED_UNLICENSED) {
                        setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    }
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    checkLicenceAndDownload();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_ABORT_DOWNLOAD:
                    setState(IDownloaderClient.STATE_FAILED_CANCELED);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_DOWNLOAD_STATE:
                    notifyState();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    });

    /** The base64 public key of the publisher account, for the licence check. */
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    /**
     * Starts the service when a download is needed. Always needed here: the caller only asks
     * when its expansion files are missing, and the licence check decides the rest.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent pendingIntent,
                                                     Class<?> serviceClass) throws NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        Intent fileIntent = new Intent(context, serviceClass);
        fileIntent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
        context.startService(fileIntent);
        return LVL_CHECK_REQUIRED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int startFlags, int startId) {
        checkLicenceAndDownload();
        return START_NOT_STICKY;
    }

    private void checkLicenceAndDownload() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        if (!isLicensed(getPublicKey())) {
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
    }

    /**
     * The licensing server cannot be reached from this host, and no answer can be verified
     * without the publisher's real key: the check refuses.
     */
    private boolean isLicensed(String publicKey) {
        return false;
    }

    private void setState(int newState) {
        state = newState;
        notifyState();
    }

    private void notifyState() {
        if (clientMessenger == null) {
            return;
        }
        Message m = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED);
        Bundle data = new Bundle(1);
        data.putInt(DownloaderClientMarshaller.PARAM_NEW_STATE, state);
        m.setData(data);
        try {
            clientMessenger.send(m);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
