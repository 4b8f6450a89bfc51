/*
 * Shows a live list of track titles matching the text typed so far, and turns a tapped title into
 * a full track search in the parent SearchFragment2. The query comes from the fragment arguments,
 * and later from updateQuery, which cancels running tasks, drops the cached tracks and reloads the
 * list. Each load runs an AutoCompleteSearchTask that asks DeezerFacade for tracks off the main
 * thread and reports through a local broadcast. The success action carries the TrackDataSet under
 * "ResultSet", and the failure action carries the error enum. getResultCode takes the set from
 * "ResultSet" into resultSet, and buildItems, saveResults and restoreResults work from that field.
 */
package com.solrovia.playfi.deezer.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.SearchCategory;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteSearchFragment extends ItemListFragment {

    /**
     * Text to match. onCreate sets it and updateQuery replaces it, and the task reads it only when
     * doInBackground runs.
     */
    private String query;
    /**
     * Last loaded tracks. It stays null until a success broadcast or a restore fills it, and
     * updateQuery sets it back to null.
     */
    private TrackDataSet resultSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(getLogTag(), "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);

        // Without arguments the query stays null until updateQuery supplies one.
        if (getArguments() != null) {
            query = getArguments().getString("com.solrovia.playfi.deezer.extra.search_query");
        }

    }

    @Nullable
    @Override
    protected Object getSavedResult() {
        return resultSet;
    }

    public void updateQuery(String queryString) {
        // Empty text is ignored, so the old query and list stay. SearchFragment2 steps back
        // instead of calling this with empty text.
        if (queryString.length() > 0) {
            // Tasks are cancelled before the query changes. The cache is cleared so getSavedResult
            // no longer returns tracks for the previous text.
            cancelBackgroundTasks();
            query = queryString;
            resultSet = null;
            reloadListView();
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 data) {
        // The tap acts only when the parent is a SearchFragment2 and the row holds a Track. Any
        // other row or host does nothing.
        if (getParentFragment() instanceof  SearchFragment2) {
            if (data.getData() instanceof Track) {
                // The track title becomes the submitted query, with the TRACKS category as the
                // origin string, which moves the parent to its final-results state.
                Track track = (Track) data.getData();
                ((SearchFragment2) getParentFragment()).search(track.getTitle(), String.valueOf(SearchCategory.TRACKS));
            }
        }

    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        // Offset and limit are ignored. Each task fetches the whole match list for the current
        // query in one call.
        return new AutoCompleteSearchTask();
    }


    @Override
    protected List<ListItem2> buildItems(@NonNull Object resultSet) {
        List<ListItem2> items = new ArrayList<>();

        // Any other result type yields an empty list.
        if (resultSet instanceof TrackDataSet) {
            List<Track> tracks = ((TrackDataSet) resultSet).getTracks();
            if (tracks != null) {
                for (Track track : tracks) {
                    // Null tracks are skipped, so there can be fewer rows than the count from
                    // getResultCode. For example, 5 tracks with one null give a count of 5 but 4
                    // rows.
                    if (track != null) {
                        ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                        item.setTitle(track.getTitle());
                        item.setData(track);
                        items.add(item);
                    }
                }
            }

        }

        return items;
    }

    @Override
    protected void handleBroadcast(@NonNull Intent intent) {
        // Every failure broadcast gives the same short toast. The error enum in the intent is not
        // read.
        Toast.makeText(getThemedContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void saveResults(@NonNull Bundle outState, @NonNull String key) {
        outState.putSerializable(key, resultSet);
    }

    @NonNull
    @Override
    protected View createEmptyView(@NonNull LayoutInflater inflater) {

        // The view is inflated without a parent and cast to TextView, so the layout's root must be
        // a TextView.
        View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) v).setText(getString(R.string.No_Matches_Found));

        return v;
    }

    @Override
    protected void restoreResults(@NonNull Bundle in, @NonNull String key) {
        resultSet = (TrackDataSet) in.getSerializable(key);
    }

    @Override
    protected int getResultCode(@NonNull Intent intent) {
        // As a side effect, the broadcast set replaces resultSet. The method returns its track
        // count, or 0 when the extra is absent.
        resultSet = (TrackDataSet) intent.getSerializableExtra("ResultSet");
        return resultSet != null ? resultSet.getTracks().size() : 0;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getDefaultLimit() {
        return 0;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @NonNull
    @Override
    protected String getFirstActionName() {
        // The task sends this action on failure and the second action on success, so the two names
        // must stay distinct.
        return "com.solrovia.playfi.deezer.autocomplete_search_failed";
    }

    @NonNull
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.autocomplete_search_success";
    }

    @NonNull
    @Override
    public String getLogTag() {
        return "DeezerAutoCompleteSearchResultsFragment";
    }


    /**
     * The class is non-static so it reads the fragment's current query and sends through the
     * fragment's broadcast manager.
     */
    public class AutoCompleteSearchTask extends PriorityTask<Void, Void, DeezerError> {

        /**
         * Written on the worker thread in doInBackground and read on the main thread in
         * onPostExecute.
         */
        private TrackDataSet searchResult;

        @Override
        protected DeezerError doInBackground(Void... params) {

            // The status stays success unless the facade throws a DeezerException, whose enum then
            // replaces it.
            DeezerError status = DeezerError.PLAYFI_DEEZER_SUCCESS;

            try {
                // never taken; lets the catch below compile
                if (false) {
                    throw (DeezerException) null;
                }
                searchResult = DeezerFacade.getInstance().getTracksByQuery(query);
            }
            catch (DeezerException e) {
                status = e.getErrorEnum();
            }

            return status;
        }

        @Override
        protected void onPostExecute(DeezerError errorCode) {

            // A success sends the set with NoMoreData true, since one request returns the whole
            // list. Any other code sends the failure action with the enum under the error extra
            // key.
            if (errorCode == DeezerError.PLAYFI_DEEZER_SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", searchResult);
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", errorCode);
                getBroadcastManager().sendBroadcast(intent);
            }

        }
    }

}
