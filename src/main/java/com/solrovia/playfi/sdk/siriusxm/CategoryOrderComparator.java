/*
 * Orders categories by ascending sort order: with orders 1 and 3, compare returns 1 - 3 = -2,
 * putting the first category ahead.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.siriusxm.models.Category;

import java.util.Comparator;

class CategoryOrderComparator implements Comparator<Category> {
    final SiriusXmPlayer manager;
    CategoryOrderComparator(SiriusXmPlayer manager) {
        this.manager = manager;
    }

    @Override
    public int compare(Category channel1, Category channel2) {
        return channel1.getSortOrder() - channel2.getSortOrder();
    }
}
