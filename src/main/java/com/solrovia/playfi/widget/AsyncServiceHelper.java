/*
 * Binds to AsyncTaskExecutorService through the application context and forwards task enqueue and
 * cancel calls to its binder. DownloaderServiceConnection stores the binder in service once the
 * connection completes and clears it on disconnect. So bindService must run, and the connection
 * must finish, before tasks can reach the service.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.solrovia.playfi.AppSession;

import java.io.Serializable;

public class AsyncServiceHelper implements Serializable {

    private ServiceConnection connection = new DownloaderServiceConnection(this);
    private final Context context;

    AsyncTaskExecutorService.ServiceBinder service;

    public AsyncServiceHelper() {
        this.context = AppSession.getInstance().getAppContext();
    }

    public void bindService() {
        Intent intent = new Intent(context, AsyncTaskExecutorService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {
        context.unbindService(connection);
    }

    /**
     * While service is null, because binding has not completed or the service disconnected, the
     * task is dropped without notice.
     */
    public final void enqueueTask(int maxFailures, int maxCompleted, Class<? extends SelectionListener> clazz, String tag, String taskName, Object ui1, String ui2, AsyncTaskExecutorService.TaskCallback callback, Object dataStore, boolean restarts, boolean exactTag) {
        if (service != null) {
            service.executeTask(clazz, maxFailures, maxCompleted, tag, taskName, ui1, ui2, callback, dataStore, restarts, exactTag);
        }
    }

    public final void cancelTask(Class<? extends SelectionListener> clazz) {
        if (service != null && clazz != null) {
            service.cancelTask(clazz);
        }
    }

}
