/*
 * Shows the user's past search terms under a header and hands a tapped term to the parent
 * fragment. Loading goes through LoadHistoryTask: in the background it builds a SearchHistory from
 * the VtunerManager cache via loadHistory, then broadcasts either the success action with the
 * history under "ResultSet" or the failure action with an error code. getResultCode takes the
 * history out of such an intent into the history field and returns its size, and buildItems turns
 * that history into rows. The same field is written to and read from instance state and gets new
 * titles in onTitleChanged. The clear-history menu action releases the cache and reloads the list.
 */
package com.solrovia.playfi.vtuner.ui.search;

import android.content.Context;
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

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.vtuner.VTunerErrorCode;
import com.solrovia.playfi.searchhistory.SearchHistoryItem;
import com.solrovia.playfi.vtuner.ui.VtunerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.TitleListener;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.VersionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment to show user's search history
 */
public class SearchHistoryFragment extends ItemListFragment implements TitleListener {

    /**
     * Used both as the cap for each SearchHistory built here and as the default page limit.
     */
    private final int historyLimit = 10;
    private VtunerManager historyManager;
    private SearchHistory history;

    private SearchHistory loadHistory() {
        List<String> vtunerSearchHistoryList = new ArrayList<>();
        // The cache is requested with the application context of the themed context, then its
        // entries are read.
        historyManager.getCache(getThemedContext().getApplicationContext());
        List<SearchHistoryItem> items = historyManager.getCacheEntries();
        SearchHistory searchHistory = new SearchHistory(historyLimit);
       // With null entries the result is an empty history, not null. Entries go in through
       // setItems, so no cap applies, and 12 cached terms give 12 items.
       if(items!=null) {
           for(SearchHistoryItem searchHistoryItem : items) {
               vtunerSearchHistoryList.add(searchHistoryItem.getTerm());
           }
           // The cast holds because the list was created as an ArrayList above.
           searchHistory.setItems((ArrayList<String>) vtunerSearchHistoryList);
       }
        return searchHistory;
    }

    private void notifySearchSelected(String query) {

        Fragment parent = getParentFragment();

        // The parent must implement VersionListener. With no parent or any other parent, a tap
        // throws IllegalStateException.
        if (parent instanceof VersionListener) {
            ((VersionListener) parent).submitSearch(query);
        } else {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of"
                    + "a Fragment implementing ISearchProvider");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called by the framework.
        setHasOptionsMenu(true);
    }

    @Override
    protected Object getSavedResult() {
        return history;
    }

    @Override
    protected void onItemClick3(AdapterView<?> adapterView, View view, int position, long groupPosition, ListItem2 item) {
        // The cast relies on buildItems having set each term row's title to the term String.
        String query = (String) item.getTitle();
        notifySearchSelected(query);
    }

    @Override
    protected List<ListItem2> buildItems(Object dataSet) {
        List<ListItem2> listItems = new ArrayList<>();

        // Unlike the results fragments, any other input, null included, yields an empty list
        // instead of throwing.
        if (dataSet instanceof SearchHistory) {
            SearchHistory resultSet = (SearchHistory) dataSet;

            //
            // Search History
            // ---------------
            if (resultSet.getItems().size() > 0) {
                // The header is added only when at least one term exists, so an empty history
                // gives no rows at all and the empty view shows.
                ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                header.setEnabled(false);

                header.setTitle(getResources().getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));
                listItems.add(header);
            }


            for (String recentSearch : resultSet.getItems()) {
                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);

                item.setTitle(recentSearch);

                item.setData(recentSearch);

                listItems.add(item);
            }
        }

        return listItems;
    }


    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with no parent, and the cast below assumes the layout's root view is a
        // TextView.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);

        TextView emptyText = (TextView) emptyView;

        emptyText.setText(com.philips.playfi.R.string.Empty_String);

        return emptyView;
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.generic_search_history_menu, menu);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int limit, int offset) {
        // limit and offset are ignored, and each task loads the whole cached history at once.
        return new LoadHistoryTask();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The search action is consumed with no effect, so it never reaches the superclass
        // handler.
        if (itemId == R.id.action_search) {
            //Ignore this action
            return true;
        } else if (itemId == R.id.action_clear_history) {
            // The cache is released before the list is reloaded.
            historyManager.releaseCache();
            reloadListView();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Set on attach, which precedes onCreate, and both loadHistory and the clear action
        // dereference it.
        historyManager = VtunerManager.getInstance();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Vtuner;
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // The incoming intent is reused, so its extras are rebroadcast unchanged under the
        // load-failure action.
        intent.setAction("com.solrovia.playfi.vtuner.load_failure_intent_action");

        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        // getSerializable returns null for an absent key, leaving history null, and onTitleChanged
        // then skips recording.
        history = (SearchHistory) savedInstanceState.getSerializable(key);
    }

    @Override
    protected void saveResults(Bundle outState, String key) {
        outState.putSerializable(key, history);
    }

    @Override
    protected int getResultCode(Intent intent) {
        int count = 0;

        // A missing or differently typed extra leaves history untouched and returns 0, while a
        // history of 3 terms returns 3.
        if (intent.getSerializableExtra("ResultSet") instanceof SearchHistory) {
            history = (SearchHistory) intent.getSerializableExtra("ResultSet");

            count = history.getItems().size();
        }
        return count;
    }

    @Override
    protected int getDefaultLimit() {
        return historyLimit;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    public void onTitleChanged(String title) {
        //Save to search history
        if(history!=null) {
            // Titles go only into the in-memory history here, not into the VtunerManager cache.
            history.addItem(title);
        }
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.vtuner.search_history_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.vtuner.search_history_load_success";
    }

    @Override
    public String getLogTag() {
        return "SearchHistoryFragment";
    }

    private class LoadHistoryTask extends PriorityTask<Void, Void, VTunerErrorCode> {
        /**
         * This field is the loaded history. In onPostExecute the parameter named result is the
         * error code, so this.result is needed to reach the history.
         */
        private SearchHistory result;

        @Override
        protected VTunerErrorCode doInBackground(Void... voids) {
            VTunerErrorCode errorCode = VTunerErrorCode.SUCCESS;

            try {
                // Only SQLException is turned into UNKNOWN_ERROR, and any other exception
                // propagates out of the task.
                result = (SearchHistory) loadHistory();
            }
            catch (SQLException e) {
                errorCode = VTunerErrorCode.UNKNOWN_ERROR;
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(VTunerErrorCode result) {
            super.onPostExecute(result);

            if (result == VTunerErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", this.result);
                // NoMoreData is always true because the task loads the full history in one pass.
                intent.putExtra("NoMoreData", true);

                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                // On failure no history is sent, only the error code under this extra key.
                intent.putExtra("com.solrovia.playfi.vtuner.extras.error_code", result);

                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
