/*
 * Carries a query and, when run, posts a SearchTaskRunnable on the search view's queue 100 ms
 * later, which then starts the search with this query.
 */
package com.solrovia.playfi.googleplaymusic;

class SearchDelayRunnable implements Runnable {

    final GooglePlayMusicSearchFragmentActivity activity;
    final String query;

    SearchDelayRunnable(GooglePlayMusicSearchFragmentActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void run() {
        activity.searchView.postDelayed(new SearchTaskRunnable(this), 100);
    }
}
