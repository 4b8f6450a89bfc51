/*
 * Shows search results as a list built from the SearchDataSet kept in the TuneInViewModel.
 * search() cancels running tasks, stores the query, clears the cached data set and reloads the
 * list, while createBackgroundTask supplies a SearchLoadTask that calls tuneInManager.search off
 * the main thread. That task broadcasts the success action with the results, or the failure action
 * with the error code. getResultCode copies a broadcast's ResultSet into the view model, and
 * buildItems turns a data set into header, child and More rows.
 */
package com.solrovia.playfi.tunein.ui.search;

import android.content.Intent;
import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sdk.tunein.Item;
import com.solrovia.playfi.sdk.tunein.SearchDataSet;
import com.solrovia.playfi.sdk.tunein.TuneInConstants;
import com.solrovia.playfi.sdk.tunein.TuneInErrorCode;
import com.solrovia.playfi.sdk.tunein.TuneInException;
import com.solrovia.playfi.tunein.ui.browse.AbsBrowseFragment;
import com.solrovia.playfi.tunein.viewmodel.TuneInViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsFragment extends AbsBrowseFragment {
    /**
     * Set from the fragment arguments in onCreate and by search(); SearchLoadTask reads it when it
     * runs.
     */
    private String searchQuery;

    private SearchDataSet getResultSet() {
        return ((TuneInViewModel)viewModel).searchDataSet;
    }

    @Override
    protected Object getSavedResult() {
        return getResultSet();
    }

    public void search(String searchQuery) {
        // Queries of one character or less are ignored, so search("a") changes nothing.
        if (searchQuery.length() > 1) {
            // Running tasks are cancelled before the query is replaced, since SearchLoadTask reads
            // the searchQuery field.
            cancelBackgroundTasks();
            this.searchQuery = searchQuery;
            ((TuneInViewModel)viewModel).searchDataSet = null;
            reloadListView();
        }
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int beginIndex, int limit) {
        return new SearchLoadTask();
    }

    @Override
    protected String getBrowseId() {
        return null;
    }

    @Override
    protected TuneInConstants.TuneInRequestType getContentType() {
        return null;
    }

    @Override
    protected List<ListItem2> buildItems(Object resultSet) {
        ArrayList<ListItem2> listItems = new ArrayList<>();

        // A null result set also fails this check and throws.
        if (!(resultSet instanceof SearchDataSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than SearchDataSet");
        }

        SearchDataSet searchDataSet = (SearchDataSet)resultSet;
        if (searchDataSet.getItems() != null && searchDataSet.getItems().length > 0) {
            // A lone item of type "Prompt" may stand for an empty result instead of a list.
            if (searchDataSet.getItems().length == 1 && searchDataSet.getItems()[0].getType().equals("Prompt")) {
                // a single prompt without child items is shown as the empty message
                Item item = getResultSet().getItems()[0];

                // Only a prompt with no children becomes the empty message; a prompt that has
                // children falls through to normal row building.
                if (item.getChildCount() < 1) {
                    emptyMessage = searchDataSet.getItems()[0].getTitle();

                    cancelBackgroundTasks();
                    refreshEmptyView();
                    return new ArrayList<>();
                }
            }

            final Item[] items = searchDataSet.getItems();

            // Each item gives a header row: a "Prompt" becomes a plain text row, any other type a
            // text-info row with an empty content description.
            for (Item item : items) {
                final String itemType = item.getType();
                String itemText = item.getTitle();

                ListItem2 listItem;
                if (itemType.equals("Prompt")) {
                    // prompt
                    listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                } else {
                    listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_INFO);
                    listItem.setContentDescription("");
                }

                // Items with an empty title get a row with no title.
                if (StringUtils.isNotEmpty(itemText)) {
                    listItem.setTitle((CharSequence) itemText);
                }

                listItems.add(listItem);

                // Child rows follow their header, and a null or empty child array adds none.
                if (item.getChilds() != null && item.getChildCount() > 0) {
                    Child[] childItems = item.getChilds();

                    int itemsAdded = 0;
                    for (Child child : childItems) {
                        // At most three children are added: the counter reaches 3 after the third,
                        // so five children give three child rows.
                        if (itemsAdded > 2) {
                            break;
                        }

                        addChildItem(child, listItems);
                        itemsAdded += 1;
                    }

                    // add more item
                    if (item.getChildCount() > 3) {
                        listItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
                        listItem.setTitle((CharSequence) getString(R.string.TuneIn_More));
                        listItem.setSubtitle(getString(R.string.TuneIn_More) + " " + itemText);
                        listItem.setTextColor(R.drawable.tunein_list_icon_chevron_right);
                        listItem.setData(item);
                        listItems.add(listItem);
                    }
                }
            }
        }

        return listItems;
    }

    @Override
    protected void loadNextPage(String nextPage) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing query key leaves searchQuery null, because Bundle.getString returns null for
        // an absent key.
        if (getArguments() != null) {
            searchQuery = getArguments().getString("com.solrovia.playfi.tunein.extras.search_query");
        }
    }

    @Override
    protected int getSearchMenuResId() {
        return -1;
    }

    /**
     * Failure action, which SearchLoadTask broadcasts when the search yields an error code.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tunein.search_load_failed_intent_action";
    }

    /**
     * Success action, which SearchLoadTask broadcasts with the results.
     */
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tunein.search_load_success_intent_action";
    }

    @Override
    protected boolean isFavoritesMode() {
        return false;
    }

    /**
     * Stores the intent's ResultSet in the view model and always returns 0.
     */
    @Override
    protected int getResultCode(Intent intent) {
        ((TuneInViewModel)viewModel).searchDataSet = (SearchDataSet) intent.getSerializableExtra("ResultSet");
        return 0;
    }

    @Override
    public String getLogTag() {
        return "SearchResultFragment";
    }

    /**
     * Runs tuneInManager.search with the current query and reports the outcome as a broadcast.
     */
    private class SearchLoadTask extends PriorityTask<Void, Void, TuneInErrorCode> {
        private SearchDataSet results;

        @Override
        protected TuneInErrorCode doInBackground(Void... params) {
            // Starts as success; a TuneInException replaces it with the exception's error code and
            // leaves results null.
            TuneInErrorCode errorCode = TuneInErrorCode.PLAYFI_TUNEIN_SUCCESS;

            try {
                results = tuneInManager.search(searchQuery, true);

            } catch (final TuneInException e) {
                e.printStackTrace();
                errorCode = e.getTuneInErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(TuneInErrorCode errorCode) {
            super.onPostExecute(errorCode);

            // On success the broadcast carries the results and marks that no more data follows;
            // otherwise it carries only the error code.
            if (errorCode == TuneInErrorCode.PLAYFI_TUNEIN_SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", results);
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            }
            else {
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.tunein.extras.error_code_enum", errorCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
