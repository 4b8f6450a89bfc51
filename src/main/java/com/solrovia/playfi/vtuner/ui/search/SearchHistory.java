/*
 * Keeps recent search strings newest first with no duplicates, capped by addItem at maxSize;
 * Serializable so it fits Bundles and Intents.
 */
package com.solrovia.playfi.vtuner.ui.search;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Entity to hold maxSize most recent items added via addItem
 */

public class SearchHistory implements Serializable {
    private final int maxSize;
    ArrayList<String> items;

    public SearchHistory(int limit) {
        maxSize = limit;
        items = new ArrayList<>();
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    /**
     * A repeat moves to the front. For example, with maxSize 2 and [b, a], adding c gives [c, b]
     * and adding b gives [b, a]. setItems applies no cap.
     */
    public void addItem(String query) {

        items.remove(query);

        items.add(0, query);

        if (items.size() > maxSize) {
            items.remove(items.size() - 1);
        }
    }
}
