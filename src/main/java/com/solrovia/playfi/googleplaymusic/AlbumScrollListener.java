package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

/**
 * A {@link AbsListView.OnScrollListener} for a GooglePlay Music ListView
 * that pauses the owner's adapter while the list is flinging.
 *
 */
class AlbumScrollListener implements AbsListView.OnScrollListener {

    /**
     * The owning {@link GooglePlayGenreAlbumListFragment.GenreAlbumsTask}.
     */
    final GooglePlayGenreAlbumListFragment.GenreAlbumsTask owner;

    /**
     * Constructor for the {@link AlbumScrollListener} that takes in a {@link GooglePlayGenreAlbumListFragment.GenreAlbumsTask}
     * as a parameter.
     *
     * @param owner The owning {@link GooglePlayGenreAlbumListFragment.GenreAlbumsTask}
     */
    AlbumScrollListener(GooglePlayGenreAlbumListFragment.GenreAlbumsTask owner){
        this.owner = owner;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the view with id android.R.id.list is handled. Only a fling pauses the adapter;
        // idle and touch scrolling both resume it. The null checks cover scroll events before the
        // adapter exists.
        if(view.getId() == android.R.id.list) {
            switch(scrollState) {
                case SCROLL_STATE_FLING:
                    if(owner.fragment.adapter!=null){
                        owner.fragment.adapter.setPaused(true);
                    }
                    break;
                default:
                    if(owner.fragment.adapter!=null){
                        owner.fragment.adapter.setPaused(false);
                    }
                    break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
