/*
 * Shows the search history kept by the MediaBrowserSingleton as a list, headed by a caption row
 * when any entries exist. The options menu offers a clear action that empties the store and
 * redraws the list. Tapping an entry hands its text to the parent fragment as a new search, and
 * title changes are appended to the history. The store reference is assigned in onCreate, so
 * getItems, menu handling and onTitleChanged all depend on onCreate having run first.
 */
package com.solrovia.playfi.mediabrowser.ui.search;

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
import com.solrovia.playfi.dialogs.MediaBrowserSingleton;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.VersionListener;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.TitleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A Fragment that is used to display search history in the Media Browser Searchview.
 *
 */
public class SearchHistoryFragment extends AbsDummyListFragment implements TitleListener {

    /**
     * Stays null until onCreate; every read of the history goes through this reference.
     */
    private MediaBrowserSingleton historyStore;

    private void notifySearch(String title){
        // This fragment must be hosted by a parent implementing VersionListener; any other host
        // throws IllegalStateException on click.
        Fragment parent = getParentFragment();
        // Any parent that does not implement VersionListener makes a click throw
        // IllegalStateException.
        if(parent instanceof VersionListener){
            ((VersionListener)parent).submitSearch(title);
        } else {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of" +
                    "a Fragment implementing VersionListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        // This callback is invoked only because onCreate calls setHasOptionsMenu(true).
        menuInflater.inflate(R.menu.generic_search_clear_history_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_clear_history) {
            historyStore.clearSearchHistory();
            // getItems rebuilds from the store, so right after clearing it returns an empty list
            // with no header.
            setItems(getItems());//Re-render the list
            return true;
        }
        // Any other menu id falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        historyStore = MediaBrowserSingleton.getInstance();
    }

    @Override
    protected List<ListItem2> getItems() {
        // A fresh list is built on every call, so the rows always reflect the store's current
        // contents.
        ArrayList<ListItem2> listItems = new ArrayList<ListItem2>();
        List<String> historyItems = historyStore.getSearchHistory();
        //If there are any items then add the header
        if(historyItems.size() > 0){
            ListItem2 headerItem = new ListItem2(ListItemType.LIST_ITEM_HEADER);
            headerItem.setTitle(getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));
            // The header is marked disabled, unlike the entry rows that follow it.
            headerItem.setEnabled(false);
            listItems.add(headerItem);
        }

        for(String item : historyItems){
            ListItem2 li = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            li.setTitle(item);
            listItems.add(li);
        }

        return listItems;
    }


    @Override
    public void onTitleChanged(String title){
        // Every title change is recorded in the shared history store.
        historyStore.updateSearchHistory(title);
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // The row's title text becomes the search query passed to the parent.
        notifySearch(item.getTitle().toString());
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View layoutEmpty = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)layoutEmpty).setText(R.string.Empty_String);
        return layoutEmpty;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }

    @Override
    public String getLogTag() {
        return "MediaSearchHistoryFragment";
    }
}
