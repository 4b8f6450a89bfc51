/*
 * Handles taps on search suggestions by reading the tapped row's suggest_text_1 column from the
 * suggestions adapter's cursor and putting it in the search view; selection returns false, leaving
 * it to default handling.
 */
package com.solrovia.playfi.googleplaymusic;

import android.database.Cursor;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;

class SuggestionClickListener implements SearchView.OnSuggestionListener {

    final GooglePlayMusicSearchFragmentActivity activity;

    SuggestionClickListener(GooglePlayMusicSearchFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {

        CursorAdapter selectedView = activity.searchView.getSuggestionsAdapter();
        Cursor cursor = selectedView.getCursor();
        // The cursor is moved to the tapped position first, since getString reads the current row.
        cursor.moveToPosition(position);
        String name = cursor.getString(cursor.getColumnIndex("suggest_text_1"));

        // Passing true submits the query as well as filling the box. The clicked position is
        // used for the lookup.
        activity.searchView.setQuery(name, true);
        return true;
    }
}
