/*
 * Runs on the UI thread when GooglePlaySearchTimerTask posts it. It stores a new SearchTask on the
 * search activity and executes it with the activity's searchQuery, read at run time.
 */
package com.solrovia.playfi.googleplaymusic;

class GooglePlaySearchRunnable implements Runnable {
    final GooglePlaySearchTimerTask timerTask;
    GooglePlaySearchRunnable(GooglePlaySearchTimerTask task){
        timerTask = task;
    }

    @Override
    public void run() {
        timerTask.searchHelper.activity.searchTask = timerTask.searchHelper.activity.new SearchTask();
        timerTask.searchHelper.activity.searchTask.execute(timerTask.searchHelper.activity.searchQuery);
    }
}
