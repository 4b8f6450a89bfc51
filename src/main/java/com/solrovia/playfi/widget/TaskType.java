/*
 * Kinds of task, with TASK_TYPE_UNKNOWN as the value outside the other four.
 */
package com.solrovia.playfi.widget;

enum TaskType {
    TASK_TYPE_SCROLL,
    TASK_TYPE_RELOAD,
    TASK_TYPE_RESTART,
    TASK_TYPE_INITIAL_FETCH,
    TASK_TYPE_UNKNOWN;
}
