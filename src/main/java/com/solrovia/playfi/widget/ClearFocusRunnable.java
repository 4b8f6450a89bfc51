/*
 * Removes focus from the owning fragment's search view when run.
 */
package com.solrovia.playfi.widget;

class ClearFocusRunnable implements Runnable {

    final BaseSearchFragment fragment;

    ClearFocusRunnable(final BaseSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.searchView.clearFocus();
    }
}
