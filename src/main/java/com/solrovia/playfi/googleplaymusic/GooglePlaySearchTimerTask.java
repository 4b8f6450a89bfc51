/*
 * Fires on the Timer's background thread and only posts a GooglePlaySearchRunnable to the search
 * activity's UI thread, where the search task is started.
 */
package com.solrovia.playfi.googleplaymusic;

import java.util.TimerTask;

class GooglePlaySearchTimerTask extends TimerTask {
    final SearchQueryListener searchHelper;
    GooglePlaySearchTimerTask(SearchQueryListener searchHelper){
        super();
        this.searchHelper = searchHelper;
    }

    @Override
    public void run()
    {
        searchHelper.activity.runOnUiThread(new GooglePlaySearchRunnable(this));
    }
}
