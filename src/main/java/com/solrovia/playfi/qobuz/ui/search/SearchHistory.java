/*
 * Keeps recent search queries as AutoComplete entries, newest first, capped at a size fixed at
 * construction.
 */
package com.solrovia.playfi.qobuz.ui.search;

import com.solrovia.playfi.sdk.qobuz.models.AutoComplete;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class is used for holding all the recent requested searches
 */
public class SearchHistory implements Serializable {

    private final int maxSize;
    private ArrayList<AutoComplete> items;

    public SearchHistory(int max) {
        this.maxSize = max;
        items = new ArrayList<>();
    }

    public void setItems(ArrayList<AutoComplete> items) {
        this.items = items;
    }

    public ArrayList<AutoComplete> getItems() {
        return items;
    }

    public void addQuery(String query){

        AutoComplete object = new AutoComplete();
        object.setLabel(query);

        // Reuses an existing entry with the same label and moves it to the front instead of adding
        // a duplicate: with max 3, [a,b,c] plus b gives [b,a,c], and then d gives [d,b,a,c],
        // trimmed to [d,b,a].
        for (AutoComplete autoComplete : items) {
            if (autoComplete.getLabel().equals(query)){
                object = autoComplete;
                break;
            }
        }
        items.remove(object);
        items.add(0, object);

        if (items.size() > maxSize){
            items.remove(items.size()-1);
        }
    }
}
