/*
 * Shows the user's past search queries as a tappable list under a header row. createBackgroundTask
 * hands loading to a LoadHistoryTask, which reads each provider value from the session in the
 * background and broadcasts either the history under the success action name or an error code
 * under the failure action name. getResultCode reads that same "ResultSet" extra back into the
 * history field, which buildItems, state saving and onTitleChanged then use. Tapping a row passes
 * its text to the parent fragment's submitSearch, and the clear-history menu item invalidates the
 * session and reloads the list.
 */
package com.solrovia.playfi.iheartradio.ui.mapping;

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
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.sdk.iheartradio.IHeartTextHolder;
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

public class SearchHistoryFragment extends ItemListFragment implements TitleListener {

    /**
     * Most recently loaded or restored history; stays null until a result intent or a saved bundle
     * fills it, which is why onTitleChanged checks for null.
     */
    private SearchHistory history;

    /**
     * Assigned in onActivityCreated; loadHistory and the clear-history action dereference it, so
     * both rely on that callback having run first.
     */
    private AppSession service;

    /**
     * Builds a fresh SearchHistory with one query per holder, in the order getProviders returns
     * them. Runs on the background thread, and an SQLException escapes to the task, which turns it
     * into an error code. Null values are kept here and only skipped later in buildItems.
     */
    private SearchHistory loadHistory() {
        ArrayList<String> queries = new ArrayList<>();
        for (IHeartTextHolder holder : service.getProviders()) {
            queries.add(holder.getValue());
        }
        SearchHistory history = new SearchHistory();
        history.queries = queries;
        return history;
    }

    /**
     * A parent that is not a VersionListener, including having no parent at all, throws
     * IllegalStateException instead of silently dropping the tap.
     */
    private void runSearch(String query) {
        Fragment parent = getParentFragment();
        if (parent instanceof VersionListener) {
            ((VersionListener) parent).submitSearch(query);
        } else {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of"
                    + "a Fragment implementing ISearchProvider");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Grab an instance of the IHeartRadio service.
        service = AppSession.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    protected Object getSavedResult() {
        return history;
    }

    @Override
    public void onTitleChanged(String title) {
        // Ignored until a history exists; otherwise the title becomes the first query.
        if (history != null) {
            history.moveToFront(title);
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(R.string.Empty_String);
        return view;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int fetchType, int limit) {
        return new LoadHistoryTask();
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        Toast.makeText(getThemedContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected List<ListItem2> buildItems(Object savedResult) {
        ArrayList<ListItem2> items = new ArrayList<>();
        if (savedResult instanceof SearchHistory) {
            SearchHistory result = (SearchHistory) savedResult;
            // The header is added only when at least one query exists, so an empty history yields
            // an empty item list.
            if (result.queries.size() > 0) {
                // Create section header
                ListItem2 option = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                option.setEnabled(false);
                option.setTitle(getResources().getString(R.string.Previous_Searches)
                        .toUpperCase(Locale.getDefault()));
                items.add(option);
            }

            List<String> pastQueries = result.queries;
            if (pastQueries != null) {
                // Null entries get no row, so the row count can be lower than queries.size().
                for (String query : pastQueries) {
                    if (query != null) {
                        // Create past query option
                        ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                        item.setTitle(query);
                        items.add(item);
                    }
                }
            }

        }
        return items;
    }

    @Override
    protected int getTitleResId() {
        return R.string.No_More_Data;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return "";
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * createBackgroundTask ignores its limit argument, so this value does not cap how many queries
     * LoadHistoryTask loads.
     */
    @Override
    protected int getDefaultLimit() {
        return 10;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    /**
     * Same action name LoadHistoryTask sets on its error broadcast; getSecondActionName is the
     * success counterpart.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.iheartradio.search_history_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.iheartradio.search_history_success";
    }

    @Override
    public String getLogTag() {
        return "IHeartRadioSearchHistoryFragment";
    }

    /**
     * buildItems sets each query row's title to the raw query string, so it goes back to runSearch
     * unchanged.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id,
            ListItem2 item) {
        runSearch((String) item.getTitle());
    }

    @Override
    protected void saveResults(Bundle bundle, String variable) {
        bundle.putSerializable(variable, history);
    }

    @Override
    protected void restoreResults(Bundle bundle, String variable) {
        history = (SearchHistory) bundle.getSerializable(variable);
    }

    /**
     * Stores the history sent on success and returns its query count; for example, three stored
     * queries give 3. Expects an intent carrying "ResultSet", as only the success broadcast does.
     */
    @Override
    protected int getResultCode(Intent intent) {
        history = (SearchHistory) intent.getSerializableExtra("ResultSet");
        return history.queries.size();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.generic_search_history_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Consumed here without any further handling.
                return true;
            case R.id.action_clear_history:
                // Invalidates the session before reloading, so the new load reads the providers as
                // they stand after invalidation.
                service.invalidate();
                reloadListView();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Serializable so the same object can travel as an intent extra and as a saved bundle value.
     */
    private static class SearchHistory implements Serializable {

        ArrayList<String> queries;

        SearchHistory() {
            queries = new ArrayList<>();
        }

        /**
         * ArrayList.remove drops the first equal entry, so a query already present moves rather
         * than duplicates: [a, b, c] with b gives [b, a, c], while d gives [d, a, b, c].
         */
        void moveToFront(String query) {
            queries.remove(query);
            queries.add(0, query);
        }
    }

    private class LoadHistoryTask extends PriorityTask<Void, Void, IHeartRadioError> {

        SearchHistory result;

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            // Starts as SUCCESS; only an SQLException changes it, and other exceptions are not
            // caught here.
            IHeartRadioError error = IHeartRadioError.SUCCESS;
            try {
                result = loadHistory();
            } catch (SQLException e) {
                error = IHeartRadioError.PLAYFI_IHEARTRADIO_DATABASE_OPEARATION_FAILED;
            }
            return error;
        }

        @Override
        protected void onPostExecute(IHeartRadioError error) {
            Intent intent = new Intent();
            // result stays null when loading threw, so both checks guard the success branch. The
            // success intent also sets "NoMoreData" to true because the whole history is loaded in
            // one pass.
            if (error == IHeartRadioError.SUCCESS && result != null) {
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", result);
                intent.putExtra("NoMoreData", true);
            } else {
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.error_code_enum", error);
            }

            getBroadcastManager().sendBroadcast(intent);

        }
    }
}
