/*
 * Routes SearchView text changes and submissions to the owning fragment and keeps the latest query
 * in fragment.searchQuery. Both callbacks act only while the fragment is added; otherwise they
 * return false and leave the event to SearchView's default handling.
 */
package com.solrovia.playfi.widget;

import androidx.appcompat.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    final BaseSearchFragment fragment;

    SearchQueryListener(final BaseSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        boolean processed = false;

        if (fragment.isAdded()) {
            // A null stored query counts as a change, and identical text does not notify again.
            if ((fragment.searchQuery == null) || (!query.contentEquals(fragment.searchQuery))) {
                fragment.searchQuery = query;
                fragment.onSearchTextChanged(query);
            }
            processed = true;
        }

        return processed;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        boolean processed = false;

        if (fragment.isAdded()) {
            // The trimmed text is stored and submitted, so " rock " becomes "rock", and
            // onSearchCleared runs after submitSearch.
            fragment.searchQuery = query.trim();
            fragment.submitSearch(fragment.searchQuery);

            fragment.onSearchCleared();
            processed = true;
        }

        return processed;
    }
}
