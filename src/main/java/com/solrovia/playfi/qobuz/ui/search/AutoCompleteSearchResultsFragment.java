/*
 * Shows search suggestions for the typed text and hands a tapped suggestion to the enclosing
 * SearchFragment2 as a full search. Each reload runs an AutoCompleteSearchTask that queries
 * QobuzService and broadcasts the result set or the error under the success or failure action.
 * getResultCode copies the broadcast result into dataSet, buildItems turns it into text rows, and
 * dataSet is also saved and restored with instance state.
 */
package com.solrovia.playfi.qobuz.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.AutoComplete;
import com.solrovia.playfi.sdk.qobuz.models.AutoCompleteDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment builds a list of suggested queries based on the current user input from the search bar
 */
public class AutoCompleteSearchResultsFragment extends ItemListFragment {

    /**
     * Current query, set from the arguments in onCreate and replaced by updateSearchQuery.
     */
    private String searchQuery;
    /**
     * Latest suggestions, filled by getResultCode from the success broadcast and cleared to null
     * when the query changes.
     */
    private AutoCompleteDataSet dataSet;

    @Override
    public String getLogTag() {
        return "AutoCompleteSearchResultsFragment";
    }

    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchQuery = bundle.getString("com.solrovia.playfi.qobuz.extra.search_query");
        }
    }

    @Override
    protected Object getSavedResult() {
        return dataSet;
    }

    /**
     * The method will update the available search suggestions
     *
     * @param s The new search query to be submitted for this search
     */
    public void updateSearchQuery(String s) {
        // An empty string is ignored, so the old suggestions stay on screen; a null argument
        // throws NullPointerException here.
        if (s.length() > 0) {
            // Running tasks are cancelled before the query is swapped, and dataSet is cleared so
            // getSavedResult stops returning the old suggestions on reload.
            cancelBackgroundTasks();
            searchQuery = s;
            dataSet = null;
            reloadListView();
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem2) {

        // Acts only when the parent is SearchFragment2 and the row carries an AutoComplete; the
        // suggestion's label becomes the submitted query.
        if (getParentFragment() instanceof SearchFragment2 && listItem2.getData() instanceof AutoComplete){
            AutoComplete artist = (AutoComplete) listItem2.getData();
            ((SearchFragment2) getParentFragment()).performSearch(artist.getLabel());
        }
    }

    @Override
    protected void handleBroadcast(Intent data) {
        Toast.makeText(getThemedContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        // The cast requires the inflated layout's root view to be a TextView.
        TextView emptyTextView = (TextView) emptyView;
        emptyTextView.setText(getString(R.string.IHeartRadio_No_Results_Found));
        return emptyView;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.autocomplete_search_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.autocomplete_search_success";
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        dataSet = (AutoCompleteDataSet) savedInstanceState.getSerializable(key);
    }

    @Override
    protected void saveResults(Bundle outState, String key) {
        outState.putSerializable(key, dataSet);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int start, int limit) {
        // start and limit are ignored; each task requests suggestions from offset 0 with a limit
        // of 10 for the current searchQuery.
        return new AutoCompleteSearchTask();
    }

    public class AutoCompleteSearchTask extends PriorityTask<Void, Void, QobuzError> {

        /**
         * Holds the fetched set for onPostExecute; it shadows the fragment's dataSet, which is
         * only set when getResultCode reads the success broadcast.
         */
        private AutoCompleteDataSet dataSet;

        @Override
        protected QobuzError doInBackground(Void... params) {
            // Any QobuzException becomes its error enum, so the result stays PLAYFI_QOBUZ_SUCCESS
            // only when the call returns normally.
            QobuzError error = QobuzError.PLAYFI_QOBUZ_SUCCESS;
            try {
                dataSet = QobuzService.getInstance().autoComplete(searchQuery, 0, 10);
            } catch (QobuzException qobuzException) {
                error = qobuzException.getErrorEnum();
            }
            return error;
        }

        @Override
        protected void onPostExecute(QobuzError qobuzError) {
            if (QobuzError.PLAYFI_QOBUZ_SUCCESS == qobuzError){
                Intent local = new Intent();
                local.setAction(getSecondActionName());
                local.putExtra("ResultSet", dataSet);
                local.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(local);
            }else {
                Intent local = new Intent();
                local.setAction(getFirstActionName());
                local.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", qobuzError);
                getBroadcastManager().sendBroadcast(local);
            }
        }
    }

    @Override
    protected List<ListItem2> buildItems(Object searchResult) {
        List<ListItem2> items = new ArrayList<>();

        // A null result or a null suggestion array yields an empty list.
        if (searchResult != null) {
            AutoCompleteDataSet autoCompleteDataSet = (AutoCompleteDataSet) searchResult;
            AutoComplete[] autoCompletes = autoCompleteDataSet.getAutocomplete();
            if (autoCompletes != null) {
                for (AutoComplete autoComplete : autoCompletes) {
                    ListItem2 listItem2 = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                    // Each suggestion becomes a text row titled with its label, and the
                    // AutoComplete itself is kept as row data for onItemClick3.
                    listItem2.setTitle((CharSequence) autoComplete.getLabel());
                    listItem2.setData(autoComplete);
                    items.add(listItem2);
                }
            }
        }
        return items;
    }

    @Override
    protected int getResultCode(Intent data) {
        dataSet = (AutoCompleteDataSet) data.getSerializableExtra("ResultSet");
        // Returns the suggestion count: three suggestions give 3, and a null array gives 0.
        return dataSet.getAutocomplete() != null? dataSet.getAutocomplete().length: 0;
    }
}
