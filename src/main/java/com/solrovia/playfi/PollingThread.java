package com.solrovia.playfi;

import android.os.Handler;

/**
 * <p>
 * PollingThread sends an empty message to a Handler each time the timeout elapses, until it is cancelled.
 * </p>
 *
 */
public class PollingThread extends Thread{
    private final String logTag = "com.solrovia.playfi";
    private String logPrefix = "PollingThread - ";

    private long timeoutMillis;
    private Handler handler;

    private final Object lock;

    private int state;
    private static final int RUNNING = 1;
    private static final int CANCELED= 0;

    /**
     * The timeout is passed to Object.wait. 0 waits until cancel() notifies, and a negative value
     * makes wait throw IllegalArgumentException.
     */
    public PollingThread(Handler handler, long timeout, String threadName) {
        super(threadName);

        //Set handler and timeout values
        if (handler != null) {
            logPrefix += threadName + " - ";
            timeoutMillis = timeout;
            this.handler = handler;
            lock = new Object();
            state = RUNNING;
        } else {
            Logger.error(logTag, logPrefix + "Handler was null! We will crash.");
            throw new NullPointerException("Handler was null!");

        }
    }

    /**
     * isAlive is false before start() and after run() returns. A thread that is new or finished
     * reports false even if state is RUNNING.
     */
    public boolean isRunning() {
        synchronized (lock) {
            //Make sure that the thread is actually running as well. The state could have been set to
            //"RUNNING" before the thread actually executed, and you want to make sure that it's truly
            //professing to be running.
            return (state == RUNNING && this.isAlive());
        }
    }

    public void cancel() {
        synchronized (lock) {
            state = CANCELED;
            // Drops ticks already queued but not yet handled, so none reach the handler after
            // cancel.
            handler.removeMessages(90001);
            // Wakes run() out of wait so it exits at once instead of after the full timeout.
            lock.notify();
        }
    }

    @Override
    public void run() {

        long currentTime = System.currentTimeMillis();
        Logger.debug(logTag, logPrefix + "Entering PollingThread - time started: " + currentTime);

        while(state == RUNNING) {
            synchronized(lock) {
                try {
                    // wait releases lock during the timeout; otherwise cancel() could not take it.
                    lock.wait(timeoutMillis);
                } catch (InterruptedException e) {
                    // An interrupt only ends this wait early. The loop continues, so interrupting
                    // neither stops the thread nor skips the tick.
                    Logger.error(logTag, logPrefix + "Thread Interrupted");
                }

                // Re-checked after waking, so a cancel during the wait sends no further message.
                if (state == RUNNING) {
                    // 90001 must match the code cleared in cancel(). Otherwise queued ticks
                    // survive cancellation.
                    handler.sendEmptyMessage(90001);
                }
            }
        }

        Logger.debug(logTag, logPrefix + "Exiting PollingThread - time started: " + currentTime);
    }
}
