/*
 * Restarts the search for the query carried in a refresh broadcast, but only while SearchFragment2
 * is showing predictive results, and it cancels any unfinished search first. It writes the
 * fragment's searchTask field and uses the fragment's broadcastManager, so the new results come
 * back through the same local broadcasts as a typed search.
 */
package com.solrovia.playfi.amazon.ui.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.amazon.task.SearchTask;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * Restarts the predictive search when a track URL has expired.
 */
class TrackUrlExpiredReceiver extends BroadcastReceiver {

    /**
     * The owning search fragment; its searchTask is read and replaced here, so the fragment and
     * this receiver share that field.
     */
    final SearchFragment2 fragment;

    TrackUrlExpiredReceiver(final SearchFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals("com.solrovia.playfi.amazon.track_url_expired_refresh_search_list")) {
            Logger.debug(fragment.getLogTag(), "refresh list on track url expired..");
            final String fragmentType = fragment.getCurrentState();

            // The query is taken from the intent, not from the search box, so the refreshed list
            // follows the sender's query.
            final String refreshQuery = intent.getStringExtra("com.solrovia.playfi.amazon.extra.search_query");

            // In any other state the broadcast is logged and then ignored.
            if (fragmentType.equals(SearchFragment2.SearchState.STATE_PREDICTIVE_SEARCH.getLabel())) {
                if (fragment.searchTask != null && fragment.searchTask.getStatus() != BackgroundTask.Status.FINISHED) {
                    fragment.searchTask.cancel(true);
                    fragment.searchTask = null;
                }
                fragment.searchTask = new SearchTask(refreshQuery, fragment.broadcastManager);
                fragment.searchTask.execute();
            }
        }
    }
}
