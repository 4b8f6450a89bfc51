/*
 * Starts the search for a delayed query: it records the query as the activity's activeQuery,
 * builds a new SearchTask on the activity and executes it with that query.
 */
package com.solrovia.playfi.googleplaymusic;

class SearchTaskRunnable implements Runnable {
    final SearchDelayRunnable task;

    SearchTaskRunnable(SearchDelayRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.activeQuery = task.query;
        task.activity.searchTask = task.activity. new SearchTask();
        task.activity.searchTask.execute(new String[] {task.query});                    								// Start Search
    }
}
