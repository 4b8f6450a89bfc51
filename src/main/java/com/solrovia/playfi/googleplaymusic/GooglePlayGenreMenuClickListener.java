/*
 * Carries out the addToQueue entry of a genre popup menu for a GooglePlayGenresFragment: it
 * creates a new GenreTracksTask, stores it in the fragment's loadTask field and executes it with
 * the genre this listener was built for.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayGenre;

class GooglePlayGenreMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final GooglePlayGenre genre;
    final GooglePlayGenresFragment owner;

    GooglePlayGenreMenuClickListener(GooglePlayGenresFragment owner, GooglePlayGenre genre){
        this.owner = owner;
        this.genre = genre;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addToQueue:
                owner.loadTask = owner.new GenreTracksTask();
                owner.loadTask.execute(genre);
                // Only this entry reports the click as handled; any other id returns false.
                return true;
            default:
                break;
        }
        return false;
    }
}
