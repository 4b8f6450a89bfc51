/*
 * Lists the user's recent search terms under a header and submits a tapped term to the parent
 * search fragment. Loading goes through the ItemListFragment flow: createBackgroundTask returns a
 * LoadHistoryTask, which reads the terms for the current user from AmazonManager. It then
 * broadcasts either the success action with the SearchHistory under "ResultSet", or the failure
 * action with an error code. getResultCode takes the SearchHistory from the success intent into
 * the history field, and buildItems turns it into list rows. The same field is saved to and
 * restored from the fragment state bundle.
 */
package com.solrovia.playfi.amazon.ui.search;

import android.content.Context;
import android.content.Intent;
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
import com.solrovia.playfi.sdk.amazon.AmazonErrorEnum;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.sdk.amazon.SearchTerm;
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

/**
 * A class to show user's search history.
 */
public class SearchHistoryFragment extends ItemListFragment implements TitleListener {

    /**
     * Set in onAttach and used by the load task and the menu handler, so it must be set before
     * either runs.
     */
    private AmazonManager amazonManager;

    /**
     * A local record of search history.
     */
    private SearchHistory history;

    /**
     * Runs on the load task's background thread. It wraps the returned terms in a new
     * SearchHistory with capacity 10, and uses an empty list when the manager returns null, so
     * later size checks still work. The capacity is enforced only by addQuery, so a longer
     * returned list is kept whole.
     */
    private SearchHistory loadHistory() throws AmazonException {
        ArrayList<SearchTerm> arrayList = new ArrayList<>();
        final List<SearchTerm> result = amazonManager.getSearchHistory(amazonManager.getUserName());
        final SearchHistory temp = new SearchHistory(10);

        if (result != null) {
            arrayList.addAll(result);
        }
        temp.setItems(arrayList);
        return temp;
    }

    private void submitQuery(final String query) {
        // getParentFragment is null when this fragment is hosted directly by an activity, which
        // leads to the IllegalStateException below.
        final Fragment fragment = getParentFragment();
        if (fragment instanceof VersionListener) {
            ((VersionListener) fragment).submitSearch(query);
        } else {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of" + "a Fragment implementing ISearchProvider");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called, so the clear-history and search actions
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    protected final Object getSavedResult() {
        return history;
    }


    @Override
    public void onTitleChanged(final String newTitle) {
        // Updates only the in-memory history, not AmazonManager. Before the first successful load,
        // history is null and the call does nothing.
        if (history != null) {
            history.addQuery(newTitle);
        }
    }

    @Override
    protected final int getThemeResId() {
        return R.style.Theme_Amazon;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        Logger.debug(getLogTag(), "onCreateOptionsMenu [" + this + "]");

        inflater.inflate(R.menu.generic_search_history_menu, menu);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int pageNumber, final int pageStart) {
        return new LoadHistoryTask();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        amazonManager = AmazonManager.getInstance();
    }

    @Override
    protected void handleBroadcast(final Intent intent) {
        Toast.makeText(requireContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onItemClick3(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem2 item) {
        // Term rows get their title from SearchTerm.getTerm(), so the cast to String holds for
        // them.
        final String text = (String) item.getTitle();

        submitQuery(text);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.action_clear_history:
                // Calls setLibraryId with the current user name, then reloadListView starts a
                // fresh load so the list shows what the manager returns afterwards.
                amazonManager.setLibraryId(amazonManager.getUserName());
                reloadListView();
                handled = true;
                break;

            // Consumed without any further action, so the base class never sees it.
            case R.id.action_search:
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected final int getTitleResId() {
        return -1;
    }

    @Override
    protected final int getDefaultLimit() {
        // Matches the capacity of 10 that loadHistory gives the SearchHistory.
        return 10;
    }

    @Override
    protected final boolean shouldShowFooter() {
        return false;
    }

    @Override
    protected final String getFirstActionName() {
        // Sent by LoadHistoryTask on failure, so the task and the base class agree on which action
        // means failure.
        return "com.solrovia.playfi.amazon.search_history_fail";
    }

    @Override
    protected final String getSecondActionName() {
        // Sent by LoadHistoryTask on success, carrying the history under "ResultSet".
        return "com.solrovia.playfi.amazon.search_history_success";
    }

    @Override
    public final String getLogTag() {
        return "SearchHistoryFragment";
    }

    @Override
    protected final List<ListItem2> buildItems(final Object data) {
        // Anything other than a SearchHistory yields an empty list. For three terms, the result is
        // one disabled header followed by three text rows, four items in all.
        List<ListItem2> arrayList = new ArrayList<>();
        if (data instanceof SearchHistory) {

            SearchHistory history = (SearchHistory) data;

            if (history.getItems().size() > 0) {
                ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                header.setEnabled(false);
                // The header text is upper-cased using the default locale.
                header.setTitle(getResources().getString(R.string.Tidal_Recent_Searches).toUpperCase(Locale.getDefault()));

                arrayList.add(header);
            }

            for (SearchTerm searchTerm : history.getItems()) {
                ListItem2 listItem2 = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                listItem2.setTitle(searchTerm.getTerm());
                listItem2.setData(searchTerm);

                arrayList.add(listItem2);
            }
        }
        return arrayList;
    }

    @Override
    protected View createEmptyView(final LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);

        // The cast requires the root of the inflated layout to be a TextView.
        TextView text = (TextView) view;
        text.setText(R.string.Empty_String);

        return view;
    }

    @Override
    protected void restoreResults(final Bundle state, final String stateKey) {
        // Works because SearchHistory is Serializable; this pairs with saveResults, which uses the
        // same key.
        history = (SearchHistory) state.getSerializable(stateKey);
    }

    @Override
    protected void saveResults(final Bundle state, final String stateKey) {
        state.putSerializable(stateKey, history);
    }

    @Override
    protected int getResultCode(final Intent intent) {
        // Returns the number of terms as the result code, or 0 when the extra is missing or of
        // another type. For example, a success intent holding 4 terms returns 4 and also replaces
        // history.
        if (intent.getSerializableExtra("ResultSet") instanceof SearchHistory) {
            history = (SearchHistory) intent.getSerializableExtra("ResultSet");
            return history.getItems().size();
        }
        return 0;
    }


    private class LoadHistoryTask extends PriorityTask<Void, Void, AmazonErrorEnum> {

        /**
         * Written in doInBackground and read in onPostExecute; it stays null when the load fails.
         */
        private SearchHistory result;

        @Override
        protected AmazonErrorEnum doInBackground(final Void... params) {
            AmazonErrorEnum status = AmazonErrorEnum.SUCCESS;
            try {
                result = loadHistory();
            } catch (AmazonException e) {
                // The error enum is sent with the failure action in onPostExecute.
                status = e.getErrorEnum();
            }
            return status;
        }

        @Override
        protected void onPostExecute(final AmazonErrorEnum status) {
            super.onPostExecute(status);

            if (status == AmazonErrorEnum.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(SearchHistoryFragment.this.getSecondActionName());
                intent.putExtra("ResultSet", result);
                // The whole history comes in one load, so the success broadcast always reports
                // that no further page exists.
                intent.putExtra("NoMoreData", true);
                SearchHistoryFragment.this.getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(SearchHistoryFragment.this.getFirstActionName());
                intent.putExtra("com.solrovia.playfi.amazon.extra.error_code", status);
                SearchHistoryFragment.this.getBroadcastManager().sendBroadcast(intent);
            }

        }
    }
}
