/*
 * Lists previous search terms from the library store under a header and turns a tap into a new
 * search in the parent fragment. Loading runs in HistoryLoadTask, which reads the store in
 * doInBackground and reports back by broadcast. getResultCode then moves the history out of that
 * broadcast into the history field, which buildItems, state saving and onTitleChanged all use. The
 * options menu can clear the stored history and reload the list.
 */
package com.solrovia.playfi.qqmusic.ui.search;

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
import com.solrovia.playfi.qqmusic.ui.QQMusicManager;
import com.solrovia.playfi.qqmusic.QqMusicErrorCode;
import com.solrovia.playfi.qqmusic.search.SearchTerm;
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
 * Search History Fragment.
 *
 */
public class SearchHistoryFragment extends ItemListFragment implements TitleListener {

    /**
     * Last loaded or restored history; null until the first load finishes or a saved state is
     * restored.
     */
    private SearchHistory history;

    private class HistoryLoadTask extends PriorityTask<Void, Void, QqMusicErrorCode> {

        /**
         * Task-local result, separate from the outer field; it reaches the fragment only through
         * the success broadcast.
         */
        private SearchHistory history;

        @Override
        protected QqMusicErrorCode doInBackground(Void... args) {
            QqMusicErrorCode errorCode = QqMusicErrorCode.SUCCESS;
            try {
                history = loadHistory();
            } catch (SQLException e) {
                errorCode = QqMusicErrorCode.QQMUSIC_DATABASE_OPEARATION_FAILED;
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(QqMusicErrorCode errorCode) {
            if (errorCode == QqMusicErrorCode.SUCCESS) {
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(getSecondActionName());
                broadcastIntent.putExtra("ResultSet", history);
                // The whole history comes in one load, so the list is marked as having no further
                // pages.
                broadcastIntent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(broadcastIntent);
            } else {
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(getFirstActionName());
                broadcastIntent.putExtra("com.solrovia.playfi.qqmusic.extra.error_code", errorCode);
                getBroadcastManager().sendBroadcast(broadcastIntent);
            }
        }

    }

    @Override
    public String getLogTag() {
        return "QQMusicSearchHistoryFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return "";
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    public void onTitleChanged(String title) {
        // adds the new title to the cached history
        if (history != null) {
            // Changes only the in-memory list, moving the title to the front. Nothing is written
            // to the store, and before the first load the title is dropped.
            history.addItem(title);
        }
    }

    @Override
    protected int getDefaultLimit() {
        // Matches the ten-entry cap kept by SearchHistory.addItem.
        return 10;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.QQMusic.search_history_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.QQMusic.search_history_success";
    }
    
    @Override
    protected Object getSavedResult() {
        return history;
    }

    @Override
    protected void saveResults(Bundle bundle, String key) {
        // SearchHistory is Serializable, so the loaded list survives state saving and comes back
        // in restoreResults.
        bundle.putSerializable(key, history);
    }

    @Override
    protected void restoreResults(Bundle bundle, String key) {
        history = (SearchHistory) bundle.getSerializable(key);
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Also stores the broadcast history in the field. The returned count is the number of
        // terms, so 0 for an empty history.
        history = (SearchHistory) intent.getSerializableExtra("ResultSet");
        return history.items.size();
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View result = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) result).setText(R.string.Empty_String);
        return result;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.generic_search_clear_history_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // The search item is consumed here with no action.
        if (id == R.id.action_search) {
            return true;
        }
        if (id == R.id.action_clear_history) {
            // Clears the stored history, then reloads so the list is rebuilt from the cleared
            // store.
            QQMusicManager.getInstance().getLibraryStore(getThemedContext().getApplicationContext()).clearHistory();
            reloadListView();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleBroadcast(final Intent intent) {
        // Shows a short load-failure toast whenever the base class passes a broadcast here.
        Toast.makeText(getThemedContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Row data is the search term string set in buildItems.
        openSearch((String) item.getData());
    }

    private void openSearch(String searchTerm) {
        final Fragment fragment = getParentFragment();
        // The parent must implement VersionListener and receives the term through submitSearch;
        // any other parent throws.
        if (fragment instanceof VersionListener) {
            ((VersionListener) fragment).submitSearch(searchTerm);
        } else {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of" +
                    "a Fragment implementing ISearchProvider");
        }
    }

    private SearchHistory loadHistory() {
        final ArrayList<String> items = new ArrayList<>();
        final List<SearchTerm> terms = QQMusicManager.getInstance().getLibraryStore(getThemedContext().getApplicationContext()).getSearchHistory();
        final SearchHistory history = new SearchHistory();
        // A null list from the store gives an empty history with count 0.
        if (terms != null) {
            for (final SearchTerm term : terms) {
                items.add(term.getTerm());
            }
            history.count = terms.size();
        }
        history.items = items;
        return history;
    }

    @Override
    protected List<ListItem2> buildItems(final Object result) {
        final List<ListItem2> items = new ArrayList<>();
        if (result != null) {
            SearchHistory _history = (SearchHistory) result;
            // The header is added only when there is at least one term, so an empty history yields
            // an empty list.
            if (_history.items.size() > 0) {
                final ListItem2 headerItem = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                headerItem.setEnabled(false);
                headerItem.setTitle(getContext().getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));

                items.add(headerItem);
            }
            for (final String str : _history.items) {

                final ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                listItem.setTitle(str);
                listItem.setData(str);

                items.add(listItem);
            }
        }
        return items;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int limit, final int offset) {
        // Limit and offset are ignored; the task always loads the full stored history.
        return new HistoryLoadTask();
    }


    /**
     * Serializable holder for the loaded terms, newest first as kept by addItem, plus the count of
     * terms read from the store.
     */
    private static class SearchHistory implements Serializable {

        int count;
        ArrayList<String> items;

        SearchHistory() {
            items = new ArrayList<String>();
            count = 0;
        }

        void addItem(String string) {
            // Removing first avoids duplicates: with items [a, b, c], adding b gives [b, a, c].
            // Adding a new term to a ten-term list puts it at the front and drops the last entry.
            items.remove(string);
            items.add(0, string);
            if (items.size() > 10) {
                items.remove(items.size() - 1);
            }
        }
    }

}
