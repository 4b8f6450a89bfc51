/*
 * Lists previous KKBox search terms and passes a tapped term to the parent fragment as a new
 * search. The list framework asks for a background task. LoadHistoryTask reads the cached terms in
 * doInBackground and broadcasts either a success intent, with the SearchHistory under "ResultSet"
 * and NoMoreData set, or a failure intent carrying an error code. getResultCode stores the
 * received history in historyResults. buildItems turns it into a header plus one row per term, and
 * the same field is saved to and restored from the bundle. kkboxSingleton is set only in
 * onActivityCreated, so loading and clearing depend on that callback having run.
 */
package com.solrovia.playfi.kkbox.ui.search;

import android.content.Intent;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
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
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.searchhistory.SearchTerm;
import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;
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
 * A subclass of {@link ItemListFragment} which displays the user's search history.  It is meant to be hosted as a child of
 * a search provider fragment, to which a selected entry is passed on.
 */
public class SearchHistoryFragment extends ItemListFragment implements TitleListener {
    /**
     * Set in onActivityCreated, which also initializes its cache with the application context.
     * loadHistory and the clear-history menu item both use it.
     */
    private KKBoxSingleton kkboxSingleton;
    /**
     * Holds the last history received by broadcast or restored from a bundle. It is null until
     * then, which onTitleChanged checks before use.
     */
    private SearchHistory historyResults;

    /**
     * Serializable so the same object can travel in intent extras and in the saved-state bundle.
     */
    private static class SearchHistory implements Serializable {
        ArrayList<String> recentQueries = new ArrayList<>();

        /**
         * Moves a term to the front without duplicating it. For example, [b, a] with
         * addRecent("a") becomes [a, b], and a new term "c" then gives [c, a, b].
         */
        void addRecent(String popRecent) {
            recentQueries.remove(popRecent);
            recentQueries.add(0, popRecent);
        }
    }

    private class LoadHistoryTask extends PriorityTask<Void, Void, KkboxErrorCode> {
        private SearchHistory results;

        @Override
        protected KkboxErrorCode doInBackground(Void... params) {
            KkboxErrorCode errorCode = KkboxErrorCode.SUCCESS;
            // Only SQLException is mapped to UNKNOWN_ERROR. In that case results stays null and
            // only the failure broadcast is sent.
            try {
                results = loadHistory();
            } catch (SQLException e) {
                errorCode = KkboxErrorCode.UNKNOWN_ERROR;
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(KkboxErrorCode result) {
            if (result == KkboxErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", results);
                // The whole cache is read in one load, so this is always sent as true.
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", result);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * Keeps the order returned by getCachedList. Copying into a new ArrayList keeps the field's
     * concrete, serializable list type.
     */
    private SearchHistory loadHistory() {
        List<String> recentQueries = new ArrayList<>();
        List<SearchTerm> searchHistory = kkboxSingleton.getCachedList();
        for (SearchTerm searchTerm : searchHistory) {
            recentQueries.add(searchTerm.getTerm());
        }
        SearchHistory results = new SearchHistory();
        results.recentQueries = new ArrayList<>(recentQueries);
        return results;
    }

    /**
     * The parent must implement VersionListener. Any other parent, or no parent at all
     * (getParentFragment returns null, which fails instanceof), throws IllegalStateException.
     */
    private void notifySearchProvider(String popRecent) {
        Fragment possibleSearchProvider = getParentFragment();
        if (possibleSearchProvider instanceof VersionListener) {
            VersionListener searchProvider = (VersionListener) possibleSearchProvider;
            searchProvider.submitSearch(popRecent);
        } else {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of" +
                    "a Fragment implementing ISearchProvider");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked and the history menu with its
        // clear item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        kkboxSingleton = KKBoxSingleton.getInstance();
        kkboxSingleton.initCache(getActivity().getApplicationContext());
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int pageIndex, int limit) {
        return new LoadHistoryTask();
    }

    @Override
    protected Object getSavedResult() {
        return historyResults;
    }

    @Override
    protected void saveResults(Bundle bundle, String key) {
        bundle.putSerializable(key, historyResults);
    }

    @Override
    protected void restoreResults(Bundle bundle, String key) {
        historyResults = (SearchHistory) bundle.getSerializable(key);
    }

    @Override
    protected int getResultCode(Intent intent) {
        // The received history replaces historyResults as a side effect. The result code is the
        // number of terms, so an empty history yields zero.
        historyResults = (SearchHistory) intent.getSerializableExtra("ResultSet");
        return historyResults.recentQueries.size();
    }

    @Override
    protected List<ListItem2> buildItems(Object results) {
        List<ListItem2> itemList = new ArrayList<>();
        if (results != null) {
            SearchHistory history = (SearchHistory) results;

            // The header is added only when there is at least one term, so an empty history
            // produces an empty item list.
            if (history.recentQueries.size() > 0) {
                ListItem2 goToAllGeneres = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                goToAllGeneres.setTitle(getResources().getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));
                goToAllGeneres.setEnabled(false);
                itemList.add(goToAllGeneres);
            }

            // Each row stores the term as both its title and its data. onItemClick3 reads the data
            // back as a String.
            for (String recentQuery : history.recentQueries) {
                ListItem2 recent = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                recent.setTitle(recentQuery);
                recent.setData(recentQuery);
                itemList.add(recent);
            }
        }
        return itemList;
    }

    @Override
    protected void onItemClick3(AdapterView<?> l, View v, int position, long id, ListItem2 listItem) {
        notifySearchProvider((String) listItem.getData());
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected Drawable getActionBarBackground() {
        return null;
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
        return R.string.No_More_Data;
    }

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        // Inflated with a null root and attachToRoot false, so the returned view is the TextView
        // itself, ready for the cast below.
        View view = layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView textView = (TextView) view;
        textView.setText(R.string.Empty_String);
        return view;
    }

    @Override
    protected int getDefaultLimit() {
        return 10;
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // Shows the same short toast whatever the intent contains.
        Toast.makeText(getThemedContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.kkbox.search_history_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.search_history_success";
    }

    @Override
    public String getLogTag() {
        return "KKBoxSearchHistoryFragment";
    }

    /**
     * Updates only the in-memory history when historyResults is present. The displayed list is not
     * rebuilt here.
     */
    @Override
    public void onTitleChanged(String title) {
        if (historyResults != null) {
            historyResults.addRecent(title);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.kkbox_search_history_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The search item is consumed here without further action.
            case R.id.action_search: {
                return true;
            }
            case R.id.action_clear_history: {
                // The cache is cleared before the reload, so the reloaded list reflects the
                // emptied history.
                kkboxSingleton.clearCache();
                reloadListView();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

}
