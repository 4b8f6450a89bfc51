/*
 * Loads pages of data through a subclass-built background task using offset and limit, and
 * receives results as local broadcasts for two action names. The receiver is registered in
 * onCreateView and unregistered in onDestroyView. Paging state, flags, the last task reason and
 * the subclass results are saved in onSaveInstanceState and read back in onCreate.
 * onViewStateRestored either hands a saved result to the subclass or starts an initial fetch.
 * onPause cancels a running task and onResume restarts it with the same reason.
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

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.Logger;

/**
 * Base fragment that loads its data with a background task and listens for two broadcast actions.
 */
public abstract class AbsTaskFragment extends Fragment {
    /**
     * Set during field initialisation, before the subclass constructor runs, so getLogTag must not
     * rely on subclass instance fields.
     */
    public final String logTag = getLogTag();
    /**
     * Package-private, so other classes in this package can read or clear it.
     */
    BackgroundTask<Void, Void, ?> backgroundTask;
    private LocalBroadcastManager broadcastManager;
    /**
     * True when onPause or onSaveInstanceState cancelled a running task; onResume uses it to
     * restart and then resets it.
     */
    private boolean canceledTasks;
    /**
     * Set when createBackgroundTask returns null, and saved across state restores.
     */
    protected boolean noMoreData;
    protected int offset = 0;
    /**
     * Same rule as logTag: getDefaultLimit runs before the subclass constructor.
     */
    private int limit = getDefaultLimit();
    private Context themedContext;
    private BroadcastReceiver resultReceiver;
    /**
     * The reason for the most recent started task, reused when onResume restarts after a cancel.
     */
    private TaskType lastTaskReason = TaskType.TASK_TYPE_UNKNOWN;
    public String firstAction;
    public String secondAction;
    public ViewModel viewModel;

    protected abstract void handleBroadcast(Intent intent);
    protected abstract int getThemeResId();
    protected abstract int getDefaultLimit();
    public abstract String getLogTag();
    protected abstract String getFirstActionName();
    protected abstract String getSecondActionName();
    protected abstract int getResultCode(Intent intent);
    protected abstract BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit);
    protected abstract View createContentView(Context context, ViewGroup container, Bundle savedInstanceState);
    protected abstract void saveResults(Bundle outState, String suffix);
    protected abstract void loadData();
    protected abstract void restoreResults(Bundle savedInstanceState, String suffix);
    protected abstract Object getSavedResult();
    protected abstract void onTaskStarted();
    protected abstract void onResultRestored(Object resultRestored);

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach ["+this+"]");
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public final void onAttach(Activity activity) {
        // Both attach overloads set the broadcast manager, and this one is final so subclasses
        // cannot skip it.
        super.onAttach(activity);
        broadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        Class<? extends ViewModel> viewModelClass = getViewModelClass();
        // A view model is created only when a subclass overrides getViewModelClass.
        if (viewModelClass != null)
            viewModel = ViewModelProviders.of(this).get(viewModelClass);
        // These keys must match the ones written in onSaveInstanceState, and results use the same
        // ResultSet suffix.
        if (savedInstanceState != null) {
            offset = savedInstanceState.getInt("Offset");
            limit = savedInstanceState.getInt("Limit");
            canceledTasks = savedInstanceState.getBoolean("CanceledBackgroundTasks");
            lastTaskReason = (TaskType) savedInstanceState.getSerializable("LastTaskLaunchReason");
            noMoreData = savedInstanceState.getBoolean("NoMoreData");
            restoreResults(savedInstanceState, "ResultSet");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreateView ["+this+"]");

        themedContext = new ContextThemeWrapper(inflater.getContext(), getThemeResId());
        // The action names are read again for each new view, so they must be available by this
        // point.
        firstAction = getFirstActionName();
        secondAction = getSecondActionName();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(firstAction);
        intentFilter.addAction(secondAction);
        resultReceiver = new SectionDataBroadcastReceiver(this);
        // Registered once per view and removed in onDestroyView, so broadcasts are only handled
        // while a view exists.
        broadcastManager.registerReceiver(resultReceiver, intentFilter);
        return createContentView(themedContext, container, savedInstanceState);
    }

    protected Class<? extends ViewModel> getViewModelClass() {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Example: onPause cancels a running task and sets the flag to true; the task field is now
        // null, so a second cancel here would return false, and this guard keeps the true value.
        if (!canceledTasks) {
            canceledTasks = cancelBackgroundTasks();
        }
        Logger.debug(logTag, "onSaveInstanceState ["+this+"] + Canceled Tasks ["+canceledTasks+"]");
        outState.putBoolean("CanceledBackgroundTasks", canceledTasks);
        outState.putSerializable("LastTaskLaunchReason", lastTaskReason);
        outState.putBoolean("NoMoreData", noMoreData);
        outState.putInt("Offset", offset);
        outState.putInt("Limit", limit);
        saveResults(outState, "ResultSet");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Logger.debug(logTag, "onViewStateRestored ["+this+"]");
        super.onViewStateRestored(savedInstanceState);
        Object savedResult = getSavedResult();
        // With no saved result an initial fetch starts, but only when no task is held; otherwise
        // the subclass gets the restored result instead.
        if (savedResult == null) {
            if (backgroundTask == null) {
                startTask(TaskType.TASK_TYPE_INITIAL_FETCH);
            }
        } else {
            onResultRestored(savedResult);
        }
    }

    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume ["+this+"]");
        super.onResume();
        // Restarts only a task that pause or save actually cancelled, using its saved reason; the
        // flag is reset even when a task already exists.
        if (canceledTasks) {
            if (backgroundTask == null) {
                Logger.debug(logTag, "Restarting Background Tasks onResume, Offset [" + offset + "], Limit["+limit+"] Reason ["+lastTaskReason+"]");
                startTask(lastTaskReason);
            }
            canceledTasks = false;
        }
    }

    @Override
    public void onPause() {
        Logger.debug(logTag, "onPause ["+this+"]");
        super.onPause();
        // The flag is overwritten on every pause, so it is false when no unfinished task was
        // running.
        canceledTasks = cancelBackgroundTasks();
    }

    @Override
    public void onDetach() {
        Logger.debug(logTag, "onDetach ["+this+"]");
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        Logger.debug(logTag, "onDestroyView ["+this+"]");
        super.onDestroyView();
        broadcastManager.unregisterReceiver(resultReceiver);
    }

    protected final boolean cancelBackgroundTasks() {
        // Returns true only when it cancelled an unfinished task; a finished task stays in the
        // field, so startTask does nothing until the field is cleared.
        if (backgroundTask != null && backgroundTask.getStatus() != BackgroundTask.Status.FINISHED) {
            backgroundTask.cancel(true);
            backgroundTask = null;
            return true;
        }
        return false;
    }

    protected final boolean startTask(TaskType taskType) {
        // Example: with offset 20 and limit 10, the subclass gets (20, 10); a null task sets
        // noMoreData and returns false, and the reason is recorded only for a task that was
        // started.
        if (backgroundTask == null) {
            backgroundTask = createBackgroundTask(offset, limit);
            if (backgroundTask != null) {
                backgroundTask.execute();
                onTaskStarted();
                lastTaskReason = taskType;
                return true;
            } else {
                noMoreData = true;
            }
        }
        return false;
    }

    public final Context getThemedContext() {
        return themedContext;
    }

    protected final TaskType getLastTaskReason() {
        return lastTaskReason;
    }

    public final LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    public final boolean hasBackgroundTask() {
        return backgroundTask != null;
    }
}
