/*
 * Orders category keys by the sort order of the Category each key maps to, looked up in the
 * player's categoriesById.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.siriusxm.models.Category;

import java.util.Comparator;

class CategoryKeyComparator implements Comparator<String> {
    final SiriusXmPlayer manager;
    CategoryKeyComparator(SiriusXmPlayer manager) {
        this.manager = manager;
    }

    @Override
    public int compare(String key1, String key2) {
        if (manager.categoriesById.containsKey(key1) && manager.categoriesById.containsKey(key2)) {
            return ((Category) manager.categoriesById.get(key1)).getSortOrder() - ((Category) manager.categoriesById.get(key2)).getSortOrder();
        }
        // If either key is missing from the lookup, the pair compares as equal.
        return 0;
    }
}
