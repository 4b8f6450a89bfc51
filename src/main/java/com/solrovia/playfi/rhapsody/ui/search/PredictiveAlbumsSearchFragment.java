/*
 * Runs album searches for a query and lists the matches, using the album list behaviour of its
 * parent class. The query comes either from the fragment arguments in onCreate or later through
 * search. search cancels outstanding loads, clears the current results and reloads the list. Each
 * PredictiveAlbumsLoadTask reads the current searchQuery in the background, then broadcasts either
 * the result set or the error code on this fragment's success or failure action.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.ui.library.AlbumListFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;

/**
 * <b>Description:</b> A predictive search <code>Fragment</code> that lists the albums matching a search query.
 */

public class PredictiveAlbumsSearchFragment extends AlbumListFragment implements SearchListener {

    /** The search term for the search */
    private String searchQuery;

    @Override
    public void search(final String query) {
        // An empty query is ignored, so the current results and any running loads stay as they
        // were.
        if (query.length() > 0) {
            // Cancel the background tasks
            cancelBackgroundTasks();

            // Reset the result set for a new query
            searchQuery = query;
            // Tasks read searchQuery when doInBackground runs, not when they are created. For that
            // reason the field is changed only after the pending loads are cancelled, and before
            // reloadListView runs.
            setResultSet((RhapsodyAlbumResultSet) null);
            reloadListView();
        }
    }

    @Override
    protected View createEmptyView(final LayoutInflater inflater) {
        // The layout's root must be a TextView, because the next line casts it to set the
        // no-results text.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_Search_Results_Found);
        return emptyView;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int offset, final int limit) {
        return new PredictiveAlbumsLoadTask(offset, limit);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        // Logged before super.onCreate, so the entry appears even if the parent's setup throws.
        Logger.debug(logTag, "onCreate [" + this + "]");

        super.onCreate(bundle);

        Bundle arguments = getArguments();
        // Without arguments, or without the search_query key, searchQuery stays null until search
        // supplies a query.
        if (arguments != null) {
            searchQuery = arguments.getString("com.solrovia.playfi.rhapsody.extra.search_query");
        }
    }

    @Override
    protected void handleBroadcast(final Intent intent) {

        // Only the action is replaced, so the same intent is re-sent as on_load_failure with all
        // of its extras.
        intent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");

        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected int getDefaultLimit() {
        // For "Predictive Albums Search Result", choose a limit of 20
        return 20;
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
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    public String getLogTag() {
        return "RhapsodyPredictiveAlbumsSearchResultsFragment";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.predictive_albums_search_result_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.predictive_albums_search_result_success";
    }

    /**
     * The predictive album search task.
     */
    private class PredictiveAlbumsLoadTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {

        private RhapsodyAlbumResultSet resultSet;

        private final int offset;

        private final int limit;

        PredictiveAlbumsLoadTask(final int offset, final int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(final Void... params) {

            RhapsodyErrorCode result = RhapsodyErrorCode.SUCCESS;
            try {
                // Uses the outer fragment's searchQuery, which may be null if neither the
                // arguments nor search have set it.
                resultSet = rhapsody.searchAlbums(searchQuery, offset, limit);
            } catch (RhapsodyException error) {
                result = error.getErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(final RhapsodyErrorCode result) {

            if (result == RhapsodyErrorCode.SUCCESS) {

                // A SUCCESS result with a null result set sends no broadcast at all, neither
                // success nor failure.
                if (resultSet != null) {
                    Intent intent = new Intent();
                    intent.setAction(getSecondActionName());
                    intent.putExtra("ResultSet", resultSet);

                    RhapsodyAlbum[] albums = resultSet.getAlbums();
                    boolean noMoreData = false;

                    if (albums != null) {
                        RhapsodyAlbum[] pageAlbums = resultSet.getAlbums();
                        // Only a short page ends paging. With limit 20, a page of 20 albums leaves
                        // noMoreData false and a page of 12 sets it true; a null albums array
                        // skips this check and leaves it false.
                        if (((pageAlbums != null) ? pageAlbums.length : 0) < limit) {
                            noMoreData = true;
                        }
                    }

                    intent.putExtra("NoMoreData", noMoreData);
                    getBroadcastManager().sendBroadcast(intent);
                }

            } else {
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                // The failure broadcast carries the error code under the error_code extra.
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", result);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
