/*
 * Base dialog fragment that loads its content page by page through a background task and receives
 * the outcome as local broadcasts. onCreateView registers a FragmentDataBroadcastReceiver for
 * resultAction and errorAction, and onDestroyView unregisters it. The receiver clears
 * backgroundTask and advances offset, so the next startBackgroundTask fetches the following page.
 * onPause and onSaveInstanceState cancel a running task and record that, and onResume restarts it
 * with the last launch reason. Offset, limit, the flags and the result set survive recreation
 * through the saved-state bundle.
 */
package com.solrovia.playfi.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.Logger;

/**
 * A Fragment for pre-fetching data related to the view.
 */
public abstract class AbsPagedFragment extends DialogFragment {

    /**
     * Set when createBackgroundTask returns null, or from the NoMoreData extra of a broadcast;
     * saved and restored with the instance state.
     */
    protected boolean noMoreData;
    /**
     * Package-private so FragmentDataBroadcastReceiver can null it on each broadcast; null means a
     * new task may be started.
     */
    BackgroundTask<Void, Void, ?> backgroundTask;
    /**
     * True when onPause or onSaveInstanceState canceled an unfinished task, which tells onResume
     * to relaunch it.
     */
    private boolean canceledBackgroundTasks;
    private Context themeContext;
    /**
     * Start position passed to the next createBackgroundTask; the receiver adds getResultCount of
     * each errorAction broadcast to it.
     */
    protected int offset;
    private int limit;

    /**
     * Reason of the last successful launch, reused when onResume restarts a canceled task; starts
     * as TASK_TYPE_UNKNOWN.
     */
    private TaskType lastTaskLaunchReason;

    public final String resultAction;
    public final String errorAction;

    protected final String logTag;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver receiver;
    protected androidx.lifecycle.ViewModel viewModel;

    /**
     * The abstract getters run here, before any subclass field initializer, so their overrides
     * must not depend on subclass instance fields.
     */
    public AbsPagedFragment() {
        this.resultAction = getResultAction();
        this.errorAction = getErrorAction();
        this.logTag = getLogTag();
        this.offset = 0;
        this.limit = getLimit();
        this.lastTaskLaunchReason = TaskType.TASK_TYPE_UNKNOWN;
    }

    /**
     * Called when the view state has been restored.  Starts the initial fetch through
     * {@link #startBackgroundTask(TaskType)} when there is no cached data and no running task, otherwise hands the
     * cached data to {@link #onResultReceived(Object)}.
     *
     * @param savedInstanceState the saved instanced state to restore data to the view.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Logger.debug(logTag, "onViewStateRestored [" + this + "]");
        super.onViewStateRestored(savedInstanceState);
        Object result = getCachedData();
        // Cached data wins; a fetch starts only when nothing is cached and no task is already
        // running, so recreation does not launch a duplicate.
        if(result == null) {
            if(backgroundTask == null)
                startBackgroundTask(TaskType.TASK_TYPE_INITIAL_FETCH);
        } else
            onResultReceived(result);
    }

    @Override
    public void onDestroyView() {
        Logger.debug(logTag, "onDestroyView [" + this + "]");
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a view recreated later registers a fresh
        // receiver without leaving the old one registered.
        localBroadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onDetach() {
        Logger.debug(logTag, "onDetach [" + this + "]");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Logger.debug(logTag, "onPause [" + this + "]");
        super.onPause();
        // Overwrites the flag with whether an unfinished task was just canceled; it is false when
        // no task was running.
        canceledBackgroundTasks = cancelBackgroundTask();
    }

    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume [" + this + "]");
        super.onResume();
        if(canceledBackgroundTasks) {
            // A task may already exist, for example one started by onViewStateRestored after
            // recreation; in that case only the flag is cleared.
            if(backgroundTask == null) {
                Logger.debug(logTag, "Restarting Background Tasks onResume, Offset [" + offset + " ], Limit[" + limit + "] " +
                        "Reason [" + lastTaskLaunchReason + "]");
                startBackgroundTask(lastTaskLaunchReason);
            }
            canceledBackgroundTasks = false;
        }
    }

    /**
     * Obtains the LocalBroadcastManager once the fragment is attached.
     * @param context the host context
     */
    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach [" + this + "]");
        super.onAttach(context);
        // Must be set before onCreateView, which registers the receiver with this manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        Class<? extends androidx.lifecycle.ViewModel> clazz = getViewModelClass();
        // Scoped to this fragment through ViewModelProviders; a subclass that returns null from
        // getViewModelClass gets no view model.
        if(clazz != null)
            viewModel = androidx.lifecycle.ViewModelProviders.of(this).get(clazz);
        if(savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState, and the result set goes to
            // restoreResultSet under the same ResultSet tag.
            offset = savedInstanceState.getInt("Offset");
            limit = savedInstanceState.getInt("Limit");
            canceledBackgroundTasks = savedInstanceState.getBoolean("CanceledBackgroundTasks");
            lastTaskLaunchReason = (TaskType) savedInstanceState.getSerializable("LastTaskLaunchReason");
            noMoreData = savedInstanceState.getBoolean("NoMoreData");
            restoreResultSet(savedInstanceState, "ResultSet");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Cancels a running task before saving, so the saved CanceledBackgroundTasks is true and
        // onResume of the recreated fragment relaunches it; a flag already true from onPause is
        // kept.
        if(!canceledBackgroundTasks)
            canceledBackgroundTasks = cancelBackgroundTask();
        Logger.debug(logTag, "onSaveInstanceState [" + this + "] + Canceled Tasks [" + canceledBackgroundTasks + "]");
        outState.putBoolean("CanceledBackgroundTasks", canceledBackgroundTasks);
        outState.putSerializable("LastTaskLaunchReason", lastTaskLaunchReason);
        outState.putBoolean("NoMoreData", noMoreData);
        outState.putInt("Offset", offset);
        outState.putInt("Limit", limit);
        saveResultSet(outState, "ResultSet");
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true only when an unfinished task was canceled, and clears the reference so
     * startBackgroundTask can create a new one; a finished task is left in place.
     */
    protected final boolean cancelBackgroundTask() {
        boolean cancel = false;
        if(backgroundTask != null && backgroundTask.getStatus() != BackgroundTask.Status.FINISHED) {
            backgroundTask.cancel(true);
            backgroundTask = null;
            cancel = true;
        }
        return cancel;
    }

    /**
     * Null until onCreateView builds the themed wrapper.
     */
    public final Context getThemeContext() {
        return themeContext;
    }

    protected final TaskType getLastTaskLaunchReason() {
        return lastTaskLaunchReason;
    }

    public final LocalBroadcastManager getLocalBroadcastManager() {
        return localBroadcastManager;
    }

    public final boolean hasBackgroundTask() {
        return backgroundTask != null;
    }

    protected abstract int getThemeResId();
    protected abstract String getLogTag();
    protected abstract View createContentView(Context context, ViewGroup container, Bundle savedInstanceState);
    protected Class<? extends androidx.lifecycle.ViewModel> getViewModelClass() { return null; }
    protected abstract BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit);
    protected abstract void onTaskStarted();
    protected abstract void onTaskResult(Intent intent);
    protected abstract int getResultCount(Intent intent);
    protected abstract String getResultAction();
    protected abstract String getErrorAction();
    protected abstract Object getCachedData();
    protected abstract void onResultReceived(Object result);
    protected abstract int getLimit();
    protected abstract void saveResultSet(Bundle outState, String tag);
    protected abstract void restoreResultSet(Bundle inState, String tag);
    protected abstract void onNoMoreData();

    /**
     * Override this method for creating the inflated content view. Do not use this method for starting background
     * tasks. In addition to creating specific views this method will also listen for events for the following actions:
     * - resultAction
     * - errorAction
     * You should handle these appropriately.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreateView [" + this + "]");
        // Views built by createContentView get this wrapper, so getThemeResId decides their theme.
        themeContext = new ContextThemeWrapper(inflater.getContext(), getThemeResId());
        final IntentFilter filter = new IntentFilter();
        filter.addAction(resultAction);
        filter.addAction(errorAction);
        receiver = new FragmentDataBroadcastReceiver(this);
        localBroadcastManager.registerReceiver(receiver, filter);
        return createContentView(themeContext, container, savedInstanceState);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Older attach path; it also obtains the manager, so registration in onCreateView has one.
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    /**
     * Called to initiate a new background task.  If there is no background task currently executing
     * a new one will be launched with the respective offset and limit.
     * @param taskType the reason for the task launch
     * @return true if a new Background Task was started, else false
     */
    protected final boolean startBackgroundTask(TaskType taskType) {
        // Example: with offset 20, limit 10 and no running task, createBackgroundTask(20, 10)
        // runs, onTaskStarted fires and true is returned; a second call before a broadcast clears
        // backgroundTask returns false.
        boolean result = false;
        if(backgroundTask == null) {
            backgroundTask = createBackgroundTask(offset, limit);
            if(backgroundTask != null) {
                backgroundTask.execute(new Void[0]);
                onTaskStarted();
                lastTaskLaunchReason = taskType;
                result = true;
            } else
                noMoreData = true;
        }
        return result;
    }
}
