/*
 * Shows search-all results for a query still being typed, refreshing only once input pauses.
 * updateQuery stops background work and any queued refresh, stores the query, then posts a
 * PredictiveSearchRunnable to the main looper 500 ms later, so each new query restarts the delay.
 * onCreate must run first to create the handler, and onDestroyView drops a queued refresh before
 * the view goes away.
 */
package com.solrovia.playfi.tidal.ui.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.tidal.ui.widgets.AbsMultiSectionFragment;
import com.solrovia.playfi.widget.TitleListener;

/**
 * {@link SearchAllResultFragment} for Predictive search results.
 */
public class PredictiveSearchResultFragment extends SearchAllResultFragment implements TitleListener {
    private Handler handler;
    /**
     * Set when a refresh is queued and left set after it runs; cancelPendingSearch resets it to
     * null before a new one is scheduled.
     */
    private Runnable pendingSearch;

    private void cancelPendingSearch() {
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }
    }

    // Delays the reload so that fast typing triggers only one refresh.
    private void schedulePendingSearch() {
        if (pendingSearch == null) {
            pendingSearch = new PredictiveSearchRunnable(this);
            // Example: queries at 0 ms and 200 ms; the second call removes the first post, so a
            // single reload runs at 700 ms.
            handler.postDelayed(pendingSearch, 500);
        }
    }

    @Override
    protected AbsMultiSectionFragment.ContentType2 getContentType() {
        return AbsMultiSectionFragment.ContentType2.TYPE_PREDICTIVE;
    }

    @Override
    public void onDestroyView() {
        // Removes the queued refresh before the view is torn down, so the runnable cannot reload a
        // list that no longer exists.
        cancelPendingSearch();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onTitleChanged(String title) {
        // A title change only stops in-flight loading and does not queue a new refresh.
        cancelBackgroundTasks();
    }

    public void updateQuery(String query) {
        // Empty input is ignored and leaves the previous query and any queued refresh untouched.
        if (query.length() > 0) {
            cancelBackgroundTasks();
            cancelPendingSearch();

            // Assigns the inherited searchQuery field that the next load will use.
            searchQuery = query;
            schedulePendingSearch();
        }
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.predictive_search_result_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.predictive_search_result_success";
    }

    @Override
    public String getLogTag() {
        return "TidalPredictiveSearchResultFragment";
    }
}
