package com.solrovia.playfi.googleplaymusic;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.philips.playfi.R;

import java.util.Timer;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final GooglePlayMusicSearchFragmentActivity activity;

    SearchQueryListener(GooglePlayMusicSearchFragmentActivity source) {
        this.activity = source;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.activity.submitSearch(query);
        return true;
    }

    /**
     * Each keystroke resets the views and clears activeQuery. A search is scheduled only for text
     * that differs from lastQuery and is not empty after normalising.
     */
    @Override    public boolean onQueryTextChange(String newText) {
        this.activity.resetSearchViews();
        this.activity.statusView.setVisibility(View.GONE);
        this.activity.activeQuery = new String();
        // If the string is empty dont kick off the search
        if (org.apache.commons.lang3.StringUtils.isBlank(newText)) {
            // Make sure a previously queued search runnable is cleared if we are clearing the search
            if (this.activity.searchTimer != null) this.activity.searchTimer.cancel();

            this.activity.clearResults();
            return true;
        }
        // Check if we are actually getting a different query
        if ((this.activity.lastQuery != null) && (this.activity.lastQuery.equalsIgnoreCase(newText) || (this.activity.lastQuery == newText))) {
            return true;
        }

        // Make sure a previously queued search runnable is cleared to avoid duplicate searches
        if (this.activity.searchTimer != null) this.activity.searchTimer.cancel();
        this.activity.lastQuery = newText;

        // Collapse three or more consecutive line feeds into two
        this.activity.lastQuery = this.activity.lastQuery.replaceAll("\n\n+", "\n\n");

        //Also do the same with consecutive spaces
        this.activity.lastQuery = this.activity.lastQuery.replaceAll(" +", " ");

        // Nothing left to search for, notify user
        if (org.apache.commons.lang3.StringUtils.isBlank(activity.lastQuery)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.Enter_Search_Term), Toast.LENGTH_SHORT).show();
            return true;
        }

        // A cancelled Timer cannot schedule again, so a new one is made each time. The DeviceInfo
        // task runs after 100 ms.
        activity.searchTimer = new Timer();
        activity.searchTimer.schedule(new GooglePlaySearchTimerTask(this), 100);

        return true;
    }
}
