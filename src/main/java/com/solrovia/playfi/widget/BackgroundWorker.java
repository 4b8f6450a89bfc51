/*
 * Worker body for a BackgroundTask: it marks the task invoked, runs its doInBackground at
 * background thread priority, and always passes the result to finish, which gets null if
 * doInBackground throws.
 */
package com.solrovia.playfi.widget;

import android.os.Binder;

class BackgroundWorker extends BackgroundTask.WorkerCallable {

    final BackgroundTask owner;

    BackgroundWorker(BackgroundTask owner) {
        this.owner = owner;
    }

    @Override
    public Object call() {
        owner.taskInvoked.set(true);
        Object result = null;
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            result = owner.doInBackground(params);
            Binder.flushPendingCommands();
        } catch (Throwable tr) {
            // Any throwable also marks the owner cancelled before it is rethrown.
            owner.cancelled.set(true);
            throw tr;
        } finally {
            owner.finish(result);
        }
        return result;
    }
}
