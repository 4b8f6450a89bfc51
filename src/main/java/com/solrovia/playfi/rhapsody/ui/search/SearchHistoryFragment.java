/*
 * Lists the saved search terms for one tab, taken from the playback loader's history for the
 * current user and filtered by getCategory. A SearchHistoryLoadTask builds the list in the
 * background and broadcasts it as a single page. getResultCode then adopts the broadcast history
 * as the fragment's own; onTitleChanged adds to it, and saveResults and restoreResults carry it
 * across saved state. Selecting an entry records the term again and hands it to the grandparent
 * fragment to run the search.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.searchhistory.SearchHistoryItem;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.TitleListener;
import com.solrovia.playfi.widget.VersionListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A Fragment that lists previous searches and runs a search again when one of them is selected.
 */

public abstract class SearchHistoryFragment extends ItemListFragment implements TitleListener, Refreshable {

    /**
     * Null until a load result arrives or state is restored; while it is null, onTitleChanged
     * records nothing.
     */
    private SearchHistory history;

    private void performSearch(final String term) {
        // Record the term in the search history.
        onTitleChanged(term);

        // The grandparent Fragment performs the search; it must implement the search provider interface.
        Fragment provider = getParentFragment().getParentFragment();
        // The grandparent must implement VersionListener. Any other host makes each selection
        // throw IllegalStateException, but only after the term has already been recorded.
        if (provider instanceof VersionListener) {
            ((VersionListener) provider).submitSearch(term);
        } else {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of" +
                                                    "a Fragment implementing ISearchProvider");
        }
    }

    /**
     * Method that performs the actual search history type lookup
     */
    private SearchHistory loadSearchHistory() {

        // Runs inside SearchHistoryLoadTask.doInBackground; any SQLException thrown by the loader
        // reaches that task, which turns it into a database failure code.
        ArrayList<String> history = new ArrayList<>();
        SearchHistory rhapsodyHistory = new SearchHistory();

        List<SearchHistoryItem> items = RhapsodySingleton.getInstance().getPlaybackLoader(getThemedContext())
                .getSearchHistory(RhapsodyService.getInstance().getUserId());
        if (items != null) {
            for (SearchHistoryItem item : items) {
                // Keeps only entries whose tab index equals this fragment's category, in the
                // loader's order; a null list gives an empty history.
                if (item.getTabIndex() == getCategory()) {
                    history.add(item.getTerm());

                }
            }
        }

        rhapsodyHistory.items = history;
        return rhapsodyHistory;
    }

    @Override
    public void refresh() {
        // Reloads through the normal load path, so the history is read again from the loader.
        reloadListView();
    }

    /**
     * Method to return the Rhapsody category associated with the fragment so we know which items to return.
     */
    protected abstract int getCategory();

    @Override
    protected int getDefaultLimit() {
        // For "Search History", choose a limit of 10
        return 10;
    }

    @Override
    protected Object getSavedResult() {
        // Returns the fragment's current history, which may be null before any load has arrived.
        return history;
    }

    @Override
    public void onTitleChanged(final String title) {
        if (history != null) {
            history.addQuery(title);
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Perform the search using the item title information
        if (!TextUtils.isEmpty(item.getTitle())) {
            // Entries with an empty title are skipped; otherwise the title's text becomes the
            // search term.
            performSearch(String.valueOf(item.getTitle()));
        }
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int offset, final int limit) {
        // Offset and limit are unused: the whole filtered history is loaded at once.
        return new SearchHistoryLoadTask();
    }

    @Override
    protected List<ListItem2> buildItems(final Object resultSet) {

        // If the result set is not a search history, throw an exception.
        if (!(resultSet instanceof SearchHistory)) {
            // Any result other than a SearchHistory, including null, is rejected here instead of
            // being rendered.
            throw new IllegalStateException("getListDataSet invoked with a type other than RhapsodySearchHistoryResultSet");
        }

        ArrayList<ListItem2> items = new ArrayList<>();
        SearchHistory history = (SearchHistory) resultSet;
        // The disabled header is added only when at least one term exists. For example, three
        // terms give four items, and no terms give an empty list.
        if (history.items.size() > 0) {
            ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_HEADER);
            listItem.setTitle((CharSequence) getResources().getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));
            listItem.setEnabled(false);
            items.add(listItem);
        }

        for (String item : history.items) {
            ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            listItem.setTitle((CharSequence) item);
            items.add(listItem);
        }

        return items;
    }

    @Override
    protected void handleBroadcast(final Intent intent) {

        // Re-sends the same intent with its extras, with only the action changed to
        // on_load_failure.
        intent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");

        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected View createEmptyView(final LayoutInflater inflater) {
        // The layout's root must be a TextView for the cast on the next line.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.Empty_String);
        return emptyView;
    }
    
    @Override
    protected void saveResults(final Bundle outState, final String key) {
        // Stores the current history, which may be null, under the caller's key; restoreResults
        // reads it back from the same key.
        outState.putSerializable(key, history);
    }

    @Override
    protected void restoreResults(final Bundle savedInstanceState, final String key) {
        history = (SearchHistory) savedInstanceState.getSerializable(key);
    }

    @Override
    protected int getResultCode(final Intent intent) {
        // Replaces the fragment's history with the broadcast copy, so later onTitleChanged calls
        // change this instance. The ResultSet extra must be present, since its items are read
        // next.
        history = (SearchHistory) intent.getSerializableExtra("ResultSet");
        // The result code is the number of terms, 0 for an empty history.
        return history.items.size();
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return false;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }
    
    /**
     * Simple <code>Object</code> used to store search history for a tab. 
     */
    private static class SearchHistory implements Serializable {
        /**
         * Once addQuery is used, the newest term sits first; loaded entries keep the order the
         * loader returned.
         */
        ArrayList<String> items = new ArrayList<>();
        
        SearchHistory() { }
        
        /**
         * With 10 stored terms and a new one, the last term is dropped and the new term goes to
         * index 0, leaving 10. Repeating a stored term removes it first, so it moves to the front
         * and the count does not change.
         */
        void addQuery(final String term) {
            
            // Remove the term so it is only added once.
            items.remove(term);
            // Search history should only store last 10 items
            if (items.size() >= 10) {
                
                // Remove old items if necessary
                items.remove(items.size() - 1);
            }
            
            // Add in the new query
            items.add(0, term);
        }
    }
    
    private class SearchHistoryLoadTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {
        /**
         * Separate from the fragment's history field; it reaches the fragment only through the
         * broadcast intent.
         */
        private SearchHistory history;
        
        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {

            RhapsodyErrorCode result = RhapsodyErrorCode.SUCCESS;

            try {
                history = loadSearchHistory();
            } catch (SQLException e) {
                // Only SQLException is mapped, to the database failure code; history stays null in
                // that case.
                result = RhapsodyErrorCode.PLAYFI_RHAPSODY_DATABASE_OPEARATION_FAILED;
            }

            return result;
        }

        @Override
        protected void onPostExecute(final RhapsodyErrorCode result) {

            if (result == RhapsodyErrorCode.SUCCESS) {

                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", history);
                // Always true, since the entire history is delivered as one page.
                intent.putExtra("NoMoreData", true);

                getBroadcastManager().sendBroadcast(intent);

            } else {

                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", result);

                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
