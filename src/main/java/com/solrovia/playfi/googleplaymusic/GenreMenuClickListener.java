/*
 * Click listener for a genre row's menu button; it keeps the adapter and the genre of the row it
 * was attached to, and opens the fragment's popup menu anchored to the clicked view.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayGenre;

class GenreMenuClickListener implements View.OnClickListener {

    final GooglePlayGenresFragment.GenreAdapter adapter;
    final GooglePlayGenre genre;

    GenreMenuClickListener(GooglePlayGenresFragment.GenreAdapter adapter, GooglePlayGenre genre) {
        this.adapter = adapter;
        this.genre = genre;
    }

    @Override
    public void onClick(View view) {
        adapter.fragment.showGenreMenu(view, genre);
    }
}
