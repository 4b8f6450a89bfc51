/*
 * Shows previous search terms under a header and hands a tapped term to the parent fragment to
 * search. LoadHistoryTask builds a SearchHistory of capacity 10 from DeezerFacade.getQueueItems
 * off the main thread and broadcasts it. getResultCode stores it in history, which buildItems
 * renders, onTitleChanged adds to, and saveResults and restoreResults carry across state saves.
 * The clear-history menu item calls refreshSession and then reloads the list.
 */
package com.solrovia.playfi.deezer.ui.search;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.SearchTerm;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.TitleListener;
import com.solrovia.playfi.widget.VersionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchHistoryFragment extends ItemListFragment implements TitleListener {

    /**
     * Null until a load broadcast or a restore fills it.
     */
    private SearchHistory history;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    protected Object getSavedResult() {
        return history;
    }

    /**
     * Precondition: the parent must implement VersionListener. Any other parent, or none, makes a
     * tap throw IllegalStateException.
     */
    private void notifyHost(String queryText) {

        Fragment fragment = getParentFragment();
        if (fragment instanceof VersionListener) {
            ((VersionListener) fragment).submitSearch(queryText);
        } else {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of" +
                    "a Fragment implementing ISearchProvider");
        }
    }

    @Override
    public void onTitleChanged(String title) {

        // Only the in-memory list changes, and nothing happens before history is loaded.
        if (history != null) {
            history.addEntry(title);
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 data) {
        // The row title is the stored term text, passed unchanged as the query.
        notifyHost((String) data.getTitle());
    }

    private SearchHistory loadHistory() {

        // Terms are copied into a fresh ArrayList, so addEntry reorders this copy and not the list
        // the facade returned.
        ArrayList<SearchTerm> entries = new ArrayList<SearchTerm>();

        List<SearchTerm> termEntries = DeezerFacade.getInstance().getQueueItems();

        // Capacity 10, the same as getDefaultLimit. setEntries does not trim, so a longer loaded
        // list stays whole.
        SearchHistory history = new SearchHistory(10);
        if (termEntries != null) {
            entries.addAll(termEntries);
        }

        history.setEntries(entries);
        return history;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        return new LoadHistoryTask();
    }

    @Override
    protected List<ListItem2> buildItems(@NonNull Object resultSet) {

        List<ListItem2> items = new ArrayList<>();

        if (resultSet instanceof SearchHistory) {
            SearchHistory history = (SearchHistory) resultSet;

            // The header is added only when there is at least one entry. For example, 3 terms give
            // 4 rows, header first.
            if (history.getEntries().size() > 0) {
                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                item.setEnabled(false);
                item.setTitle(getResources().getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));
                items.add(item);
            }

            // Null entries are skipped, though they still count toward the header check and the
            // result code.
            for (SearchTerm entry : history.getEntries()) {
                if (entry != null) {
                    ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                    item.setTitle(entry.getTerm());
                    items.add(item);
                }
            }

        }

        return items;
    }

    @Override
    protected void handleBroadcast(@NonNull Intent intent) {
        // Every failure broadcast shows the same short toast, whatever the error.
        Toast.makeText(getThemedContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    @NonNull
    @Override
    protected View createEmptyView(@NonNull LayoutInflater inflater) {

        View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) v).setText(R.string.Empty_String);

        return v;
    }

    @Override
    protected void saveResults(@NonNull Bundle outState, @NonNull String key) {
        outState.putSerializable(key, history);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_clear_history:
                // Clearing calls refreshSession and then reloads, so the list is rebuilt by a new
                // LoadHistoryTask.
                DeezerFacade.getInstance().refreshSession();

                reloadListView();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void restoreResults(@NonNull Bundle in, @NonNull String key) {
        history = (SearchHistory) in.getSerializable(key);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        Logger.debug(getLogTag(), "onCreateOptionsMenu [" + this + "]");

        menuInflater.inflate(R.menu.generic_search_clear_history_menu, menu);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    protected int getResultCode(@NonNull Intent intent) {

        // A missing extra, or one of another type, returns 0 and leaves history unchanged.
        // Otherwise the count is the entry count, so 2 terms give 2 here but 3 rows with the
        // header.
        if (intent.getSerializableExtra("ResultSet") instanceof SearchHistory) {
            history = (SearchHistory) intent.getSerializableExtra("ResultSet");

            return history.getEntries().size();
        } else {
            return 0;
        }
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getDefaultLimit() {
        // Matches the SearchHistory capacity. createBackgroundTask ignores the limit.
        return 10;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @NonNull
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.search.search_history_load_failed";
    }

    @NonNull
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.search.search_history_load_success";
    }

    @NonNull
    @Override
    public String getLogTag() {
        return "DeezerSearchHistoryFragment";
    }

    /**
     * Its own history field shadows the fragment's. The value reaches the fragment only through
     * the broadcast and getResultCode.
     */
    private class LoadHistoryTask extends PriorityTask<Void, Void, DeezerError> {

        private SearchHistory history;

        @Override
        protected DeezerError doInBackground(Void... params) {
            // Only SQLException becomes the query-invalid error. Any other exception is not caught
            // here.
            DeezerError error = DeezerError.PLAYFI_DEEZER_SUCCESS;

            try {

                history = loadHistory();

            } catch (SQLException e) {
                error = DeezerError.PLAYFI_DEEZER_QUERY_INVALID_ERROR;
            }

            return error;
        }

        @Override
        protected void onPostExecute(DeezerError errorCode) {
            super.onPostExecute(errorCode);

            // The success broadcast is sent only when a history was built. Otherwise the failure
            // action carries the returned code.
            if (errorCode == DeezerError.PLAYFI_DEEZER_SUCCESS && history != null) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", history);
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
