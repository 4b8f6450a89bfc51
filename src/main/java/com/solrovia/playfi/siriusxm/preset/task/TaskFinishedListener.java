/*
 * Callback that the play tasks invoke after their result broadcast.
 */
package com.solrovia.playfi.siriusxm.preset.task;

public interface TaskFinishedListener {
    void onTaskFinished();
}
