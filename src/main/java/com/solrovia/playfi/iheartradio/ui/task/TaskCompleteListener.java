package com.solrovia.playfi.iheartradio.ui.task;

/**
 * Interface for a class that wants to be informed of when a background task is completed.
 */
public interface TaskCompleteListener {
    /**
     * This is invoked at the end of onPostExecute, after the result broadcast, whether the task
     * succeeded or failed.
     */
    void onTaskComplete();
}
