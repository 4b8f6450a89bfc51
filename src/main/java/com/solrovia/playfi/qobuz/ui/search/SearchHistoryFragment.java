/*
 * Shows the user's earlier search terms, as stored by QobuzService for the current username, as a
 * tappable list under a "previous searches" header. A LoadHistoryTask reads the stored entries off
 * the main thread. It then broadcasts either the success action, carrying the SearchHistory under
 * "ResultSet", or the failure action, carrying an error enum. getResultCode takes the history from
 * that intent into the shared history field, which saving, restoring and onTitleChanged also use.
 * Tapping a row passes its text to the parent fragment's submitSearch, so the fragment must be
 * hosted inside a VersionListener.
 */
package com.solrovia.playfi.qobuz.ui.search;

import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.AutoComplete;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.TitleListener;
import com.solrovia.playfi.widget.VersionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that provides a list of the previous search terms.
 */
public class SearchHistoryFragment extends ItemListFragment implements TitleListener {

    /**
     * Last loaded history. It is set from the success intent in getResultCode or from a saved
     * Bundle in restoreResults, and is returned by getSavedResult. It stays null until one of
     * those has run.
     */
    private SearchHistory history;
    /**
     * Runs on the background thread via LoadHistoryTask. Entries are copied into a fresh
     * ArrayList, so a null list from the service yields an empty history rather than null. An
     * SQLException from the service is not caught here; it propagates to doInBackground.
     */
    private SearchHistory loadHistory(){

        ArrayList<AutoComplete> autoCompleteList = new ArrayList<>();

        List<AutoComplete> storedList = QobuzService.getInstance().getAutoComplete(QobuzService.getInstance().getUsername());

        SearchHistory searchHistory = new SearchHistory(10);
        // With no stored entries the history stays empty, so buildItems later produces neither a
        // header nor any rows.
        if(storedList != null)
            autoCompleteList.addAll(storedList);
        searchHistory.setItems(autoCompleteList);
        return searchHistory;
    }

    /**
     * The parent is looked up at click time. A missing parent fails the instanceof check just like
     * a non-VersionListener parent, so both cases throw.
     */
    private void runSearch(final String query){
        Fragment searchListener = getParentFragment();
        if(!(searchListener instanceof VersionListener))
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of" +
                    "a Fragment implementing ISearchProvider");
        ((VersionListener)searchListener).submitSearch(query);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.search_history_failure";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.search_history_success";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLogTag() {
        return "SearchHistoryFragment";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getDefaultLimit(){
        // This page size is handed to createBackgroundTask, but that method ignores it, so the
        // whole history is loaded at once.
        return 10;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Empty_String);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getTitleResId() {
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not invoke onCreateOptionsMenu, and the search
        // menu would not appear.
        setHasOptionsMenu(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(getLogTag(), "onCreateOptionsMenu [" + SearchHistoryFragment.this + "]");
        inflater.inflate(R.menu.qobuz_search_menu, menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        // Offset and limit are unused; every call builds a new task that loads the complete
        // history.
        return new LoadHistoryTask();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<ListItem2> buildItems(Object data) {
        // Any data that is not a SearchHistory, including null, gives an empty list. For example,
        // three stored queries produce four rows: a disabled header at position 0, then one text
        // row per query in stored order.
        List<ListItem2> result = new ArrayList<>();
        if (data instanceof SearchHistory) {
            SearchHistory history = (SearchHistory) data;
            if(history.getItems().size() > 0) {
                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                item.setEnabled(false);
                item.setTitle(getResources().getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));
                result.add(item);
            }
            for(AutoComplete autoComplete : history.getItems()) {
                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_WITH_DIVIDER);
                // The row text is the entry's label, which onItemClick3 later reads back as the
                // query to resubmit.
                item.setTitle(autoComplete.getLabel());
                result.add(item);
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleBroadcast(Intent i) {
        // The intent is not inspected; every broadcast routed here gets the same load-failure
        // toast.
        Toast toast = Toast.makeText(getThemedContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        // The cast expects the title to be the String label set in buildItems.
        runSearch((String) listItem.getTitle());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object getSavedResult() {
        return history;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveResults(Bundle outState, String key) {
        outState.putSerializable(key, history);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        // The key must match the one used in saveResults. If nothing was stored under it, history
        // becomes null.
        history = (SearchHistory) savedInstanceState.getSerializable(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getResultCode(Intent intent) {
        // Reads the "ResultSet" extra written by LoadHistoryTask and returns the number of entries
        // as the result code. For example, four stored queries give 4.
        history = (SearchHistory) intent.getSerializableExtra("ResultSet");
        return history.getItems().size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTitleChanged(String title){
        if(history != null) {
            // This updates only the in-memory history object. Before any history is loaded or
            // restored, the title change is ignored.
            history.addQuery(title);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:{
                // The search action is consumed here with no further handling.
                return true;
            }
            case R.id.action_clear_history:{
                //Clear search
                QobuzService.getInstance().setSessionToken(QobuzService.getInstance().getUsername());

                // The list is reloaded right after the service call, so the screen is rebuilt from
                // the service's current state.
                reloadListView();
                return true;
            }
            default:
                // Any other menu item is left to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The view is inflated with no parent, and the cast requires the layout's root to be a
        // TextView.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView emptyTextView = (TextView) view;
        emptyTextView.setText(R.string.Empty_String);
        return view;
    }

    /**
     * Task that loads the search history.
     */
    private class LoadHistoryTask extends PriorityTask<Void, Void, QobuzError> {

        /**
         * Written in doInBackground and read in onPostExecute. It stays null if loadHistory threw.
         */
        private SearchHistory result;

        /**
         * {@inheritDoc}
         */
        @Override
        protected QobuzError doInBackground(Void... ignored) {
            // Starts as success; only an SQLException switches it to the database error. Other
            // exceptions are not caught.
            QobuzError errorEnum = QobuzError.PLAYFI_QOBUZ_SUCCESS;
            try {
                result = loadHistory();
            } catch (SQLException e) {
                errorEnum = QobuzError.PLAYFI_QOBUZ_DATABASE_OPEARATION_FAILED;
            }
            return errorEnum;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(QobuzError errorEnum) {
            // loadHistory never returns null, so the branch is decided by the error code alone.
            if ((errorEnum == QobuzError.PLAYFI_QOBUZ_SUCCESS) && (result != null)) {
                Intent i = new Intent();
                i.setAction(getFirstActionName());
                i.putExtra("ResultSet", result);
                // Set to true because the whole history arrives in this single result.
                i.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(i);
            } else {
                Intent i = new Intent();
                i.setAction(getSecondActionName());
                // The failure intent carries only the error enum and no result set.
                i.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", errorEnum);
                getBroadcastManager().sendBroadcast(i);
            }
        }
    }
}
