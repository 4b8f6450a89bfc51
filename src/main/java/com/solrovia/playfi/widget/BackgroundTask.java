/*
 * Runs a subclass's doInBackground on a shared, priority-ordered thread pool and delivers the
 * result to the main thread. executeOnExecutor calls onPreExecute, stores the parameters in the
 * worker and queues the PrioritizedFutureTask. The worker then posts its result through a single
 * main-looper ResultHandler, which calls finish and so onPostExecute or onCancelled. The cancelled
 * and taskInvoked flags are shared by the calling thread, the pool thread and the main thread.
 * Each instance runs once, with status moving from PENDING to RUNNING to FINISHED.
 */
package com.solrovia.playfi.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BackgroundTask<Params, Progress, Result> {

    // Activity states
    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    // Pairs a task with the values sent to the main thread; a completion message carries the
    // result as the only element.
    private static class ResultHolder<Data> {
        final BackgroundTask task;
        final Data[] data;

        ResultHolder(final BackgroundTask task, final Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    // Bound to the main looper, so finish and onProgressUpdate run on the main thread. What 1
    // passes data[0] as the result, what 2 passes the whole array as progress values, and any
    // other code is ignored.
    private static class ResultHandler extends Handler {

        public ResultHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(final Message msg) {
            ResultHolder result = (ResultHolder) msg.obj;
            switch (msg.what) {
                case 1: // Completed
                    result.task.finish(result.data[0]);
                    break;
                case 2: // Update
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    // params is set by executeOnExecutor before the future is queued, so call can pass it to
    // doInBackground.
    abstract static class WorkerCallable<Params, Result> implements Callable<Result> {

        Params[] params;

        WorkerCallable() {}
    }

    private static final class TaskComparator implements Comparator<Runnable> {

        TaskComparator() {
        }

        /**
         * Puts higher priority first: lhs 5 against rhs 1 gives 1 - 5 = -4, so lhs is taken first.
         * Priorities are limited to 1..5, so the subtraction cannot overflow. Runnables that are
         * not prioritized compare as equal.
         */
        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            if ((lhs instanceof PrioritizedFutureTask) && (rhs instanceof PrioritizedFutureTask)) {
                return ((PrioritizedFutureTask<?>) rhs).getPriority() - ((PrioritizedFutureTask<?>) lhs).getPriority();
            } else {
                return 0;
            }
        }
    }

    private static class PrioritizedFutureTask<V> extends FutureTask<V> {

        private final int priority;

        public PrioritizedFutureTask(final Callable<V> callable, final int priority) {
            super(callable);
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    // cancelled is set by cancel. taskInvoked is set once the worker starts and tells done whether
    // call has already posted a result.
    final AtomicBoolean cancelled = new AtomicBoolean();
    final AtomicBoolean taskInvoked = new AtomicBoolean();

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    // With 8 processors, the core size is max(2, min(7, 4)) = 4 and the maximum size is 8 * 2 + 1
    // = 17.
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final ThreadFactory sThreadFactory = new TaskThreadFactory();

    // Shared by every task. 128 is only the initial capacity of the PriorityBlockingQueue, which
    // grows as needed and hands out tasks in TaskComparator order.
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new PriorityBlockingQueue<Runnable>(128, new BackgroundTask.TaskComparator());

    public static final Executor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30,
                TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
        // Lets core threads also end after 30 idle seconds.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    private static ResultHandler mainHandler;

    private Executor executor;
    // Volatile because executeOnExecutor writes it on the calling thread, finish writes it on the
    // main thread, and other threads may read it.
    private volatile Status status = Status.PENDING;

    private final WorkerCallable<Params, Result> worker;
    private final PrioritizedFutureTask<Result> future;

    protected abstract Result doInBackground(Params... values);

    protected abstract int getPriority();

    public BackgroundTask() {
        worker = new WorkerCallable<Params, Result>() {

            // Marks the task as started before any work is done, then posts the result to the main
            // thread itself and also returns it as the future's value.
            @SuppressWarnings("unchecked")
            @Override
            public Result call() throws Exception {
                taskInvoked.set(true);
                return postResult(doInBackground(params));
            }
        };

        // Initialize the future task
        int priority = getPriority();
        // getPriority is called during construction, before subclass field initializers have run,
        // and must return 1 to 5 or the constructor throws.
        if ((priority < 1) || (priority > 5)) {
            throw new IllegalStateException("Invalid priority specification");
        }
        future = new PrioritizedFutureTask<Result>(worker, priority) {

            // Runs on completion or cancellation. A result is posted here only when the worker
            // never started, for example when cancel came first, because otherwise call has
            // already posted one. A failure in doInBackground is rethrown as a RuntimeException
            // carrying the original cause.
            @SuppressWarnings("unchecked")
            @Override
            protected void done() {
                try {
                    postResultIfNotCancelled(get());
                } catch (final InterruptedException e) {
                    // Ignored
                } catch (final java.util.concurrent.CancellationException e) {
                    postResultIfNotCancelled(null);
                } catch (final ExecutionException e) {
                    throw new RuntimeException("The computation has encountered an exception", e.getCause());
                }
            }
        };
    }

    protected void onPreExecute() {}

    @SuppressWarnings("unchecked")
    protected void onPostExecute(Result result) {}

    protected void onProgressUpdate(final Progress... values) {}

    protected void onCancelledWithoutResult() {
    }

    protected void onCancelled(final Result result) {
        onCancelledWithoutResult();
    }

    // Sends a what-1 message so ResultHandler calls finish on the main thread, and returns the
    // same result so call can hand it to the future.
    final Result postResult(final Result result) {
        final Message message = getHandler().obtainMessage(1, new ResultHolder<Result>(this,  result));
        message.sendToTarget();
        return result;
    }

    final void postResultIfNotCancelled(final Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    private static Handler getHandler() {
        synchronized (BackgroundTask.class) {
            if (mainHandler == null) {
                mainHandler = new ResultHandler();
            }
            return mainHandler;
        }
    }

    public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    // Only a PENDING task may start; any later call throws. onPreExecute runs on the calling
    // thread before the task is queued, and the parameters are stored before execute so the worker
    // sees them.
    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(final Executor exec, final Params... params) {
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        executor = exec;
        status = Status.RUNNING;

        onPreExecute();

        worker.params = params;
        exec.execute(future);

        return this;
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    // Runs on the main thread from ResultHandler. The cancelled flag chooses the callback, and
    // status becomes FINISHED only after that callback returns.
    void finish(final Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }

    // Removing the future from a ThreadPoolExecutor's queue drops a task that has not started.
    // future.cancel then triggers done, which posts a null result, so finish calls
    // onCancelled(null). Returns false if the future had already completed.
    public final boolean cancel(final boolean mayInterruptIfRunning) {
        cancelled.set(true);

        if (executor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) executor).remove(future);
        }

        return future.cancel(mayInterruptIfRunning);
    }

    public final Status getStatus() {
        return status;
    }
}
