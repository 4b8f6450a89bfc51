/*
 * Runs paged background tasks, with one registration per task class, and passes what they
 * broadcast to a callback the caller supplies. ServiceBinder.executeTask first validates the
 * class. It then tears down any earlier run of the same class, and every cancelable one if asked.
 * Next it registers a local-broadcast receiver for the task's page and result actions, stores a
 * TaskInfo in taskInfos and starts a new instance, which is recorded in runningTasks. Each
 * broadcast ends that instance, and the receiver then either starts a fresh instance at the
 * advanced offset or cleans up the registration. executeTask, isTaskRunning and the receiver hold
 * the service's monitor while they touch the two maps.
 */
package com.solrovia.playfi.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.solrovia.playfi.Logger;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AsyncTaskExecutorService extends Service {

    /**
     * These callbacks are invoked from the result receiver while it holds the service's monitor,
     * and from cleanUpTask on cancellation.
     */
    public interface TaskCallback {

        /**
         * Called for each result-action broadcast. Returning false cancels the task. Returning
         * true restarts it, until three result broadcasts arrive with no page in between.
         */
        boolean onResult(String tag, Intent intent);

        /**
         * Called for each page broadcast with the ResultSet extra. The returned count is added to
         * the offset: with offset 0 and a return of 20, the next instance starts at 20.
         */
        int onResultSet(String tag, Object resultSet, Intent intent, boolean noMoreData);

        /**
         * Called with the registration's tag when its TaskInfo is removed as canceled, including
         * when a newer executeTask for the same class replaces it.
         */
        void onTaskCanceled(String tag);
    }

    public final class ServiceBinder extends Binder {

        /**
         * Both action names get "ServiceIntentAction" appended, so a task must broadcast the
         * suffixed form; for example, pageAction "Browse" is received as
         * "BrowseServiceIntentAction". requestId becomes the tag passed back to every callback.
         */
        void executeTask(Class<? extends SelectionListener> asyncTaskClass, int startIndex, int
                pageSize, String pageAction, String resultAction, Object argItem, String
                requestId, TaskCallback callback, Object argValue, boolean cancelAllOthers,
                boolean canCancelOnBackPressed) {
            // Runs before the lock is taken, so an invalid class throws without touching any
            // existing registration.
            validateTaskClass(asyncTaskClass);
            synchronized (AsyncTaskExecutorService.this) {
                // Cancels any earlier registration of the same class, telling its callback and
                // unregistering its receiver, so each class has at most one receiver at a time.
                cleanUpTask(asyncTaskClass, true);
                if (cancelAllOthers) {
                    // False limits this to registrations marked cancelable. The new task is not
                    // yet in taskInfos, so it cannot be affected.
                    cleanUpCancelableTasks(false);
                }
                String resultPageIntentAction = pageAction + "ServiceIntentAction";
                String resultIntentAction = resultAction + "ServiceIntentAction";
                // The receiver is registered here, before startExecution, so the new instance's
                // first broadcast has a receiver waiting.
                TaskInfo info = registerTask(asyncTaskClass, startIndex, pageSize, resultPageIntentAction, resultIntentAction, argItem,
                        requestId, callback, argValue, canCancelOnBackPressed);
                taskInfos.put(asyncTaskClass, info);
                startExecution(asyncTaskClass, info);
            }
        }

        /**
         * Reflects only the current instance. The receiver removes the entry on each broadcast,
         * and startExecution puts a new one back when the task continues.
         */
        boolean isTaskRunning(Class<? extends SelectionListener> asyncTaskClass) {
            synchronized (AsyncTaskExecutorService.this) {
                return runningTasks.get(asyncTaskClass) != null;
            }
        }

        /**
         * Runs without the service lock. Returns true only if an instance was still recorded, but
         * the TaskInfo is removed and the callback told of the cancel either way.
         */
        boolean cancelTask(Class<? extends SelectionListener> asyncTaskClass) {
            return cleanUpTask(asyncTaskClass, true);
        }

        public ServiceBinder getService() {
            return this;
        }
    }

    /**
     * Per-registration state. Every field is fixed except offset, which grows with each page and
     * is handed to each new instance.
     */
    private static final class TaskInfo {

        private final Class<? extends SelectionListener> taskClass;
        private final Object taskArg;
        private final String resultAction;
        private final String pageAction;
        private final String tag;
        private final TaskResultReceiver receiver;
        private final TaskCallback callback;
        private final Object argument;
        private final boolean cancelable;
        private int offset;
        private final int pageSize;

        TaskInfo(Class<? extends SelectionListener> taskClass, int offset, int pageSize,
                 String pageAction, String resultAction, Object taskArg, String tag, TaskCallback callback, TaskResultReceiver receiver,
                 Object argument, boolean cancelable) {
            this.taskClass = taskClass;
            this.taskArg = taskArg;
            this.offset = offset;
            this.pageSize = pageSize;
            this.resultAction = resultAction;
            this.pageAction = pageAction;
            this.tag = tag;
            this.receiver = receiver;
            this.callback = callback;
            this.argument = argument;
            this.cancelable = cancelable;
        }
    }

    /**
     * One receiver exists per registration, filtered to exactly the two suffixed actions it was
     * built with.
     */
    private final class TaskResultReceiver extends BroadcastReceiver {

        private final Class<? extends SelectionListener> taskClass;
        private final String pageAction;
        private final String resultAction;

        /**
         * Counts result broadcasts since the last page. Each page resets it to 0, and reaching 3
         * cancels the task.
         */
        private int retryCount;

        TaskResultReceiver(Class<? extends SelectionListener> taskClass, String pageAction, String resultAction) {
            this.resultAction = resultAction;
            this.pageAction = pageAction;
            this.taskClass = taskClass;
            this.retryCount = 0;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(TAG, "ResultReceiver.onReceive class [" + taskClass + "] action [" +
                    action + "] Intent [" + intent + "]");
            synchronized (AsyncTaskExecutorService.this) {
                // The instance that broadcast is treated as done, so its entry is dropped before
                // deciding whether a new instance follows.
                runningTasks.remove(taskClass);
                TaskInfo info = taskInfos.get(taskClass);
                // A broadcast that arrives after cleanup, or for a registration without a
                // callback, is ignored; its running entry is already gone.
                if (info == null || info.callback == null) {
                    return;
                }

                boolean retry = true;
                boolean noMoreData = false;
                if (action.equals(resultAction)) {
                    retry = info.callback.onResult(info.tag, intent);
                    retryCount++;
                } else if (action.equals(pageAction)) {
                    // Page broadcasts must carry the NoMoreData boolean extra; without it,
                    // onReceive throws instead of continuing.
                    if (!intent.hasExtra("NoMoreData")) {
                        throw new IllegalStateException(" AsyncTask [" + taskClass + "] should have a boolean extra NO_MORE_DATA set in the intent");
                    }
                    /*
                    Reset retryCount as a new page of data is being received
                     */
                    retryCount = 0;
                    noMoreData = intent.getBooleanExtra("NoMoreData", false);
                    Serializable list = intent.getSerializableExtra("ResultSet");
                    int counter = info.callback.onResultSet(info.tag, list, intent, noMoreData);
                    info.offset += counter;
                }

                // Example: onResult returning true three times in a row takes retryCount to 1, 2
                // and 3, and the third cancels. A page broadcast leaves retry true and retryCount
                // 0, so it never cancels by itself.
                boolean cancelTask = !retry || retryCount >= 3;

                Logger.debug(TAG, "ResultReceiver.onReceive noMoreData [" + noMoreData + "] retry ["
                        + retry + "] cancelTask [" + cancelTask + "]");
                // A final page ends the task with canceled false, so onTaskCanceled is not called.
                // A cancel decision passes true and does call it.
                if (noMoreData || cancelTask) {
                    Logger.debug(TAG, "ResultReceiver.onReceive - Stop execution [" + taskClass + "]");
                    cleanUpTask(taskClass, cancelTask);
                } else {
                    Logger.debug(TAG, "ResultReceiver.onReceive - Continue execution [" + taskClass + "]");
                    // The same TaskInfo and receiver are reused, so the new instance gets the
                    // offset advanced by onResultSet.
                    startExecution(taskClass, info);
                }
            }
        }
    }

    private static final String TAG = "AsyncTaskExecutorService";
    private final IBinder binder = new ServiceBinder();
    /**
     * Keyed by task class, which is why executing a class again replaces its previous
     * registration.
     */
    private final Map<Class<? extends SelectionListener>, TaskInfo> taskInfos = new
            ConcurrentHashMap<>();
    private final Map<Class<? extends SelectionListener>, Object> runningTasks = new
            ConcurrentHashMap<>();
    /**
     * Set in onCreate; registerTask, cleanUpTask and startExecution all use it.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "onBind [" + this + "] Intent [" + intent + "]");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate [" + this + "]");
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy [" + this + "]");
        // True cleans every registration regardless of its cancelable flag and reports each one as
        // canceled.
        cleanUpCancelableTasks(true);
    }

    /**
     * A task class must be a BackgroundTask subtype that is static, public and not abstract, so
     * that startExecution can create it by reflection and cast it.
     */
    private void validateTaskClass(final Class<? extends SelectionListener> asyncTaskClass) {
        int modifiers = asyncTaskClass.getModifiers();
        if (!BackgroundTask.class.isAssignableFrom(asyncTaskClass)) {
            throw new IllegalStateException("Class [" + asyncTaskClass + "] isn't an extension" +
                    "of PriorityTask");
        }
        if (!Modifier.isStatic(modifiers)) {
            throw new IllegalStateException("Class [" + asyncTaskClass + "] isn't static." +
                    "Static ensures that an instance of the class doesn't hold reference" +
                    "to containing class object");
        }
        if (Modifier.isAbstract(modifiers)) {
            throw new IllegalStateException("Class [" + asyncTaskClass + "] is abstract." +
                    "Instance of abstract class can't be created");
        }
        if (!Modifier.isPublic(modifiers)) {
            throw new IllegalStateException("Class [" + asyncTaskClass + "] isn't public." +
                    "Instance of non public class can't be created");
        }
    }

    private TaskInfo registerTask(Class<? extends SelectionListener> taskClass,
                                  int offset, int pageSize, String pageAction,
                                  String resultAction, Object taskArg, String tag, TaskCallback
                                          callback, Object argument, boolean cancelable) {
        // The returned TaskInfo keeps the receiver, so cleanUpTask can unregister it later.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(pageAction);
        intentFilter.addAction(resultAction);
        TaskResultReceiver receiver = new TaskResultReceiver(taskClass, pageAction,
                resultAction);
        localBroadcastManager.registerReceiver(receiver, intentFilter);
        return new TaskInfo(taskClass, offset, pageSize, pageAction, resultAction, taskArg,
                tag, callback, receiver, argument, cancelable);
    }

    /**
     * With true, every registration is cleaned; with false, only those created with
     * canCancelOnBackPressed set. Removing entries while iterating is allowed because
     * ConcurrentHashMap iterators are weakly consistent.
     */
    private void cleanUpCancelableTasks(boolean ignoreCancelableTask) {
        Logger.debug(TAG, "cleanUpCancelableTasksLocked forceCancel [" + ignoreCancelableTask + "]");
        for (TaskInfo info : taskInfos.values()) {
            if (info.cancelable || ignoreCancelableTask) {
                cleanUpTask(info.taskClass, true);
            }
        }
    }

    /**
     * For a class with no registration, only the running-instance check happens. The return value
     * says whether an instance was still recorded, not whether a TaskInfo existed.
     */
    private boolean cleanUpTask(Class<? extends SelectionListener> asyncTaskClass, boolean
            canceled) {
        Logger.debug(TAG, "cleanUpLocked asyncTaskClass [" + asyncTaskClass + "] " +
                "canceled [" + canceled + "]");
        TaskInfo info = taskInfos.remove(asyncTaskClass);
        if (info != null) {
            if (info.receiver != null) {
                localBroadcastManager.unregisterReceiver(info.receiver);
            }
            if (canceled && info.callback != null) {
                info.callback.onTaskCanceled(info.tag);
            }
        }
        return cancelExecution(asyncTaskClass);
    }

    /**
     * Creates a fresh instance on every call and configures it before execute: pageSize through
     * onIndexChanged, offset through onCountChanged, then the item, the broadcast manager, both
     * suffixed actions and the argument. Reflection failures are rethrown as unchecked exceptions.
     */
    private void startExecution(Class<? extends SelectionListener> asyncTaskClass, TaskInfo info) {
        Logger.debug(TAG, "startExecutionLocked asyncTaskClass [" + asyncTaskClass + "]");
        try {
            SelectionListener listener = asyncTaskClass.newInstance();
            listener.onIndexChanged(info.pageSize);
            listener.onCountChanged(info.offset);
            listener.onItemChanged(info.taskArg);
            listener.onManagerChanged(localBroadcastManager);
            listener.onLabelChanged(info.pageAction);
            listener.onTextChanged(info.resultAction);
            listener.onValueChanged(info.argument);
            BackgroundTask task = (BackgroundTask) listener;
            task.execute(new Void[0]);
            // Recorded only after execute returns, so an exception from configuration or execute
            // leaves no running entry.
            runningTasks.put(asyncTaskClass, listener);
        } catch (InstantiationException e) {
            throw new RuntimeException("InstantiationException while creating instance of " +
                    "[" + asyncTaskClass + "]", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException while creating instance of " +
                    "[" + asyncTaskClass + "]", e);
        }
    }

    private boolean cancelExecution(Class<? extends SelectionListener> asyncTaskClass) {
        Logger.debug(TAG, "cancelExecutionLocked asyncTaskClass [" + asyncTaskClass + "]");
        // An instance that has already reached FINISHED is only dropped from the map, not
        // cancelled.
        Object listener = runningTasks.remove(asyncTaskClass);
        if (listener instanceof BackgroundTask) {
            BackgroundTask task = (BackgroundTask) listener;
            if (task.getStatus() != BackgroundTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
        return listener != null;
    }
}
