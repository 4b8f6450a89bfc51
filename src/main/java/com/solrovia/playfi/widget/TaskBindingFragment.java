package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Modifier;

/**
 * Binds AsyncTaskExecutorService when the content view is created and routes task start, cancel
 * and status checks through the binder. Until the connection arrives, service is null and those
 * calls do nothing or report false.
 */
public abstract class TaskBindingFragment extends ItemListFragment {
    /**
     * Binder of the {@link AsyncTaskExecutorService} which executes tasks started with {@link #executeTask(int, int)}.
     */
    AsyncTaskExecutorService.ServiceBinder service;

    /**
     * Service connection to the {@link AsyncTaskExecutorService}.
     */
    private final ServiceConnection serviceConnection = new DownloadServiceConnection(this);

    /**
     * Whether bindService was called in createContentView and not yet undone.
     */
    private boolean bound;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds whenever a binding was made, even if no binder has been delivered. The connection
        // passed here is the same object given to bindService in createContentView.
        if (bound) {
            getThemedContext().unbindService(serviceConnection);
            bound = false;
        }
    }

    /**
     * Creates new instance of the task class returned by {@link #getTaskClass()} and passes the
     * task information to it.
     *
     * @param numberOfTotal first value passed to the new task.
     * @param valueOfNumber second value passed to the new task.
     * @return The new task as {@link BackgroundTask}.
     */
    @Override
    protected final BackgroundTask<Void, Void, ?> createBackgroundTask(final int numberOfTotal, final int valueOfNumber) {
        // getTaskClass is called again here and in each service call. It must return the same
        // class every time, since onCreate validated only one value.
        final Class<? extends SelectionListener> cl = getTaskClass();
        try {
            // We create instance of the listed class using Java Reflection.
            final SelectionListener listener = cl.newInstance();

            // Now we provide all necessary information to the newly created task.
            listener.onIndexChanged(valueOfNumber);
            // The index above received valueOfNumber; the count here receives numberOfTotal, the
            // reverse of the parameter order.
            listener.onCountChanged(numberOfTotal);
            listener.onItemChanged(getTaskInput());
            listener.onTextChanged(getFirstActionName());
            listener.onLabelChanged(getSecondActionName());
            listener.onManagerChanged(getBroadcastManager());
            listener.onValueChanged(getTaskParams());

            // This cast relies on validateTaskClass having confirmed in onCreate that the class
            // extends BackgroundTask. newInstance also needs an accessible no-argument
            // constructor.
            return (BackgroundTask<Void, Void, ?>) listener; // Return it to requester
        } catch (java.lang.InstantiationException e) {
            // Reflection failures are rethrown unchecked, so a misconfigured task class fails here
            // and never yields null.
            throw new RuntimeException("InstantiationException while creating instance of [" + cl + "]", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException while creating instance of [" + cl + "]", e);
        }
    }

    /**
     * Executes the background task through the bound service, if there is one.
     *
     * @param textId first value passed to the service.
     * @param max    second value passed to the service.
     */
    protected final void executeTask(final int textId, final int max) {
        // Valid service is required.
        if (service != null) {
            // Service handles the execution of the task in the background.
            service.executeTask(getTaskClass(), textId, max, getFirstActionName(), getSecondActionName(),
                    getTaskInput(), getTaskTag(), getTaskCallback(), getTaskParams(),
                    shouldRetryOnFailure(), shouldReportProgress());
        }
    }

    /**
     * Validates the task class returned by {@link #getTaskClass()}.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Validation runs once at creation, so a bad task class fails before any task is started.
        super.onCreate(savedInstanceState);
        validateTaskClass(getTaskClass());
    }

    /**
     * @return Whether the service reports the task class as running; <code>false</code> if no service is bound.
     */
    protected final boolean isTaskRunning() {
        // The short-circuit returns false instead of throwing while the binder is null.
        return service != null && service.isTaskRunning(getTaskClass());
    }

    /**
     * Cancels the task of {@link #getTaskClass()} through the bound service, if there is one.
     */
    protected final void cancelTask() {
        // With no bound service, nothing is cancelled and no error is reported.
        if (service != null) {
            service.cancelTask(getTaskClass());
        }
    }

    /**
     * Binds the {@link AsyncTaskExecutorService} and creates the content view of the Fragment.
     *
     * @param inflater The context used to bind the service and to create the view.
     * @param container Parent view passed on to the super implementation.
     * @param savedInstanceState Saved state passed on to the super implementation.
     * @return Returns the Fragment's root {@link View}.
     */
    @Override
    protected View createContentView(final Context inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // We bind the service that we want to use.
        bound = inflater.bindService(new Intent(inflater, AsyncTaskExecutorService.class), serviceConnection, Context.BIND_AUTO_CREATE) || bound;
        // Call super method which creates the layout.
        return super.createContentView(inflater, container, savedInstanceState);
    }

    /**
     * Checks that the task class extends {@link BackgroundTask}, is static if it is a member class, and is
     * not abstract and public.
     *
     * @param taskClass to be validated
     */
    private void validateTaskClass(Class<? extends SelectionListener> taskClass) {
        int modifiers = taskClass.getModifiers();
        // Rules are checked in order, and only the first one that fails is reported.
        if (!BackgroundTask.class.isAssignableFrom(taskClass)) {
            throw new IllegalStateException("Class [" + taskClass + "] isn't an extension" +
                    "of PriorityTask");
        } else if (taskClass.isMemberClass() && !Modifier.isStatic(modifiers)) {
            throw new IllegalStateException("Class [" + taskClass + "] isn't static." +
                    "Static ensures that an instance of the class doesn't hold reference" +
                    "to containing class object");
        } else if (Modifier.isAbstract(modifiers)) {
            throw new IllegalStateException("Class [" + taskClass + "] is abstract." +
                    "Instance of abstract class can't be created");
        } else if (!Modifier.isPublic(modifiers)) {
            throw new IllegalStateException("Class [" + taskClass + "] isn't public." +
                    "Instance of non public class can't be created");
        }
    }

    /**
     * The input that will be passed to the task and to the service.
     *
     * @return the input data for the task.
     */
    protected abstract Object getTaskInput();

    /**
     * The parameter that will be passed to the task and to the service.
     *
     * @return the parameter data for the task.
     */
    protected abstract Object getTaskParams();

    /**
     * The task class used by the fragment.
     *
     * @return subclass of {@link BackgroundTask} responsible for background execution
     */
    protected abstract Class<? extends SelectionListener> getTaskClass();

    /**
     * Identifies the tag passed to the service.
     *
     * @return the tag string.
     */
    protected abstract String getTaskTag();

    /**
     * Callback object passed to the service.
     *
     * @return instance of {@link AsyncTaskExecutorService.TaskCallback}.
     */
    protected abstract AsyncTaskExecutorService.TaskCallback getTaskCallback();

    /**
     * @return flag passed to the service; true by default.
     */
    protected boolean shouldRetryOnFailure() {
        // Subclasses override to change the flag sent with every executeTask call.
        return true;
    }

    /**
     * @return flag passed to the service; true by default.
     */
    protected boolean shouldReportProgress() {
        return true;
    }
}
