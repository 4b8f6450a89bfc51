/*
 * Creates threads named "PriorityTask #n", where n starts at 1 and rises by one for each thread;
 * the AtomicInteger keeps the numbers unique when threads are requested concurrently.
 */
package com.solrovia.playfi.widget;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class TaskThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCounter;

    TaskThreadFactory() {
        threadCounter = new AtomicInteger(1);
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "PriorityTask #" + threadCounter.getAndIncrement());
    }
}
