/*
 * Fixes the priority of every BackgroundTask subclass at 3, and subclasses cannot override it.
 */
package com.solrovia.playfi.widget;

public abstract class PriorityTask<Params, Progress, Result> extends BackgroundTask<Params, Progress, Result> {

    @Override
    protected final int getPriority() {
        return 3;
    }

}
