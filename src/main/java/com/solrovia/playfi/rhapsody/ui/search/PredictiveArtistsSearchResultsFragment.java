/*
 * Shows the artist results for a search query as one page of an artist list. The query is read
 * from the arguments in onCreate, or replaced by search(), which cancels running loads, drops the
 * held results and reloads. createBackgroundTask supplies a task for each page, given as an offset
 * and a limit. That task calls rhapsody.searchArtists with the fragment's current query and
 * reports the outcome by local broadcast. A success sends the result set and a no-more-data flag
 * under the second action name; a failure sends the error code under the first.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.ui.library.ArtistListFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;

public class PredictiveArtistsSearchResultsFragment extends ArtistListFragment implements SearchListener {
    /**
     * Search text sent with every page load. It comes from the arguments in onCreate and is
     * replaced by search(); it stays null if the fragment has no arguments.
     */
    private String query;

    @Override
    public void search(String query) {
        // An empty query is ignored and the current results stay on screen. A null query throws
        // here.
        if (query.length() > 0) {
            cancelBackgroundTasks();
            // The query is stored before reloadListView so the task started by the reload sends the
            // new text, not the old one.
            this.query = query;
            // The results of the previous query are dropped before the reload starts.
            setResultSet((RhapsodyArtistResultSet) null);
            reloadListView();
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) rootView).setText(R.string.No_Search_Results_Found);
        return rootView;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        // Each page load gets a new task with its own offset and limit. The query is not captured
        // here; the task reads the field when it runs.
        return new PredictiveArtistsSearchTask(offset, limit);
    }

    /**
     * Loads one page of artist results. Its outcome is reported only as an error code: SUCCESS, or
     * the code carried by a RhapsodyException.
     */
    private class PredictiveArtistsSearchTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {
        private final int offset;
        private final int limit;
        /**
         * Written by doInBackground and read by onPostExecute; stays null when the search throws.
         */
        private RhapsodyArtistResultSet resultSet;

        PredictiveArtistsSearchTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            // The result starts as SUCCESS and changes only when a RhapsodyException is caught.
            // Other exceptions are not caught here.
            RhapsodyErrorCode result = RhapsodyErrorCode.SUCCESS;
            try {
                resultSet = rhapsody.searchArtists(query, offset, limit);
            } catch (RhapsodyException e) {
                // This code is what the failure broadcast carries as its error-code extra.
                result = e.getErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {
            if (result == RhapsodyErrorCode.SUCCESS) {
                // A successful call that leaves the result set null sends no broadcast at all.
                if (resultSet != null) {
                    Intent intent = new Intent();
                    intent.setAction(getSecondActionName());
                    intent.putExtra("ResultSet", resultSet);
                    // This is true only when artists is non-null and fewer artists than the
                    // requested limit came back. For example, 20 artists with a limit of 20 give
                    // false; 7 artists with a limit of 20 give true.
                    boolean noMoreData = (resultSet.getArtists() != null && resultSet.getArtists().length < limit);
                    intent.putExtra("NoMoreData", noMoreData);
                    getBroadcastManager().sendBroadcast(intent);
                }
            } else {
                // Every result other than SUCCESS goes out under the first action name, with the
                // code attached.
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", result);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // This key is the one SearchFragment2 uses when it builds the results fragment's
            // arguments. The same bundle reaches this page through
            // PredictiveSearchResultsFragment.
            query = arguments.getString("com.solrovia.playfi.rhapsody.extra.search_query");
        }
    }

    @Override
    protected int getLoadingLayoutId() {
        return R.layout.rhapsody_list_search_progress;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    @Override
    protected String getContentsAction() {
        return "com.solrovia.playfi.rhapsody.artist_contents_fragment";
    }

    /**
     * The task sends failures under this first action name and successes under the second one
     * below.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.predictive_artists_search_result_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.predictive_artists_search_result_success";
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    private static final String LOG_TAG = "RhapsodyPredictiveArtistsSearchResultsFragment";
}
