/*
 * Runs library searches from a SearchView and shows the results in three tabs: artists, albums and
 * songs. A submitted query goes through submitSearch. SearchTask runs the three searches off the
 * main thread and keeps what it finds on itself. In onPostExecute it either drops the result,
 * shows an error dialog, or copies the lists into the package-private fields and rebuilds the
 * pager. The tab fragments read those fields. The package-local GooglePlayMusicManager held in
 * history fills the suggestion list and records each query whose three searches succeeded. The
 * keyboard is hidden on submit and whenever the lists scroll.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.SlidingTabLayout;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMediaType;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**********************************************************
 * <br><br>Class: GooglePlayMusicSearchFragmentActivity <br><br>
 * Searches the user's library as the query is typed (after a short pause) or submitted, and shows
 * the artists, albums and songs found in tabs. The result fragments read the lists from this
 * activity's fields. Earlier queries are kept in the search history and offered while typing.
 * <br><br>
 *
 **********************************************************/
public class GooglePlayMusicSearchFragmentActivity extends PlayFiAppCompatActivityWithMasterVolume {
    private final String logTag = "GooglePlayMusicSearchFragmentActivity - ";

    /**
     * Results of the last applied search, read by the tab fragments. They are null before any
     * search and after clearResults.
     */
    List<GooglePlayArtist> artists;
    List<GooglePlayAlbum> albums;
    List<GooglePlayTrack> searchTracks;

    SearchView searchView;
    TextView statusView;
    ListView suggestionList;
    TabColors tabColors;
    /**
     * Typing-delay timer. submitSearch and onDestroy cancel it.
     */
    Timer searchTimer;
    /**
     * Only cancelled here, in onDestroy.
     */
    SearchTask searchTask;
    // The query typed last (normalised), the one the timer searches, and the one being searched.
    String lastQuery;
    String searchQuery;
    String activeQuery;

    /**
     * Fully qualified because another GooglePlayMusicManager, in this package, serves as history.
     * This one runs the searches.
     */
    private com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager manager;
    /**
     * Package-local manager used as the search history. It feeds the suggestion list and stores
     * queries that searched successfully.
     */
    private GooglePlayMusicManager history;
    private ViewPager pager;
    private View progressContainer;

    /**
     * Owner of the search error dialog; OK closes the search field.
     */
    class SearchDialogHost {
        /**
         * Explicit outer reference, so the dialog helper gets the activity as its context.
         */
        final GooglePlayMusicSearchFragmentActivity outer = GooglePlayMusicSearchFragmentActivity.this;

        void show(int titleId, int messageId) {
            // Null as the second button text, and the click listener gets this host rather than
            // the activity.
            new AlertDialogHelper().show(outer, getString(titleId), getString(messageId), getString(R.string.OK), null,
                    new SearchDialogClickListener(this), true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // history is initialised with the application context here, because resetSearchViews reads
        // it at the end of onCreate.
        manager = com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager.getInstance();
        history = GooglePlayMusicManager.getInstance();
        history.init(getApplicationContext());
        tabColors = new TabColors(this);

        setContentView(R.layout.googleplaymusic_tabs_activity);
        setupToolbar();
        getSupportActionBar().setTitle(getResources().getString(R.string.Search));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pager = (ViewPager) findViewById(R.id.pager);
        progressContainer = findViewById(R.id.progressContainer);
        statusView = (TextView) findViewById(R.id.googlePlaySearchStatus);
        suggestionList = (ListView) findViewById(R.id.googlePlaySuggestionList);
        suggestionList.setOnItemClickListener(new SearchResultClickListener(this));
        searchView = (SearchView) findViewById(R.id.googlePlaySearchView);
        searchView.setVisibility(View.VISIBLE);
        // Opens the search field already expanded rather than as an icon.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        searchView.setOnSuggestionListener(new SuggestionClickListener(this));
        // Runs last, once the suggestion list and history are ready.
        resetSearchViews();
    }

    @Override
    public void onDestroy() {
        // Both are cancelled so no delayed search starts and no onPostExecute touches the views
        // after destruction.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Searches now for a submitted query.
     */
    void submitSearch(String query) {
        // Cancels any pending timed search first, so a query still waiting on the delay does not
        // run after this submit.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        // Null, empty and whitespace-only queries are ignored, after the timer was already
        // cancelled.
        if (org.apache.commons.lang3.StringUtils.isBlank(query)) {
            return;
        }
        lastQuery = query;
        dismissKeyboard();
        // run() is called directly on the calling thread, not scheduled on the timer.
        new SearchDelayRunnable(this, query).run();
    }

    /**
     * Shows the search history while a query is being typed.
     */
    void resetSearchViews() {
        // The adapter is rebuilt from the current history on every call. An empty history hides
        // the list entirely.
        List<NumberLabel> terms = history.getTracks();
        suggestionList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, terms));
        suggestionList.setVisibility(terms.isEmpty() ? View.GONE : View.VISIBLE);
    }

    void onSuggestionSelected() {
        suggestionList.setVisibility(View.GONE);
    }

    /**
     * Removes the results of the last search.
     */
    void clearResults() {
        // Fields are cleared before the fragments go, so nothing left reads stale lists.
        lastQuery = null;
        artists = null;
        albums = null;
        searchTracks = null;
        removeResultFragments();
        // With the adapter detached, the pager stays empty until showResults sets a new one.
        pager.setAdapter(null);
    }

    void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Either may be null, for example before onCreate has found the SearchView.
        if (imm != null && searchView != null) {
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }

    void onListScrollStateChanged() {
        dismissKeyboard();
    }

    void onResultsScrolled() {
        dismissKeyboard();
    }

    private void removeResultFragments() {
        // commitNowAllowingStateLoss finishes the removal before returning, even after state was
        // saved. showResults relies on this before it adds new tabs.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GooglePlayMusicSearchArtistsListFragment || fragment instanceof GooglePlayMusicSearchAlbumsListFragment
                    || fragment instanceof GooglePlayMusicSongsListFragment) {
                transaction.remove(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    private void showResults() {
        // Old result fragments are removed first, and three new ones are created, so each tab
        // reads the lists that were just applied.
        removeResultFragments();
        List<FragmentTag> tabs = new ArrayList<>();
        tabs.add(new FragmentTag(new GooglePlayMusicSearchArtistsListFragment(), getString(R.string.Artists)));
        tabs.add(new FragmentTag(new GooglePlayMusicSearchAlbumsListFragment(), getString(R.string.Albums)));
        tabs.add(new FragmentTag(new GooglePlayMusicSongsListFragment(), getString(R.string.Songs)));
        // Tab order is Artists, Albums, Songs.
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabs));
        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabColorizer(new SearchTabColorizer(this));
        tabLayout.setViewPager(pager);
    }

    /**
     * Searches artists, albums and songs for the query and keeps it in the search history. A
     * result that belongs to an older query than the active one is dropped.
     */
    class SearchTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Set only when a search throws. Null means no error.
         */
        GooglePlayErrorCode errorCode;
        /**
         * The query this task searched, compared against activeQuery to drop stale results.
         */
        String query;
        /**
         * Found lists stay on the task until onPostExecute copies them. A dropped or failed result
         * never overwrites the activity's lists.
         */
        List<GooglePlayArtist> foundArtists;
        List<GooglePlayAlbum> foundAlbums;
        List<GooglePlayTrack> foundTracks;

        @Override
        protected void onPreExecute() {
            progressContainer.setVisibility(View.VISIBLE);
            // Hides suggestions while searching.
            suggestionList.setVisibility(View.GONE);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected Boolean doInBackground(String... params) {
            // No argument counts as a blank query.
            query = params.length > 0 ? params[0] : null;
            if (org.apache.commons.lang3.StringUtils.isBlank(query)) {
                return false;
            }
            try {
                // The three searches run in sequence. If any throws, the later ones are skipped
                // and history is not updated.
                foundArtists = (List<GooglePlayArtist>) manager.search(query, GooglePlayMediaType.ARTISTS);
                foundAlbums = (List<GooglePlayAlbum>) manager.search(query, GooglePlayMediaType.ALBUMS);
                foundTracks = (List<GooglePlayTrack>) manager.search(query, GooglePlayMediaType.TRACKS);
                // History gets the trimmed query, and only after all three searches succeed.
                history.runInBackground(query.trim());
                return true;
            } catch (GooglePlayMusicException e) {
                errorCode = e.getErrorEnum();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean found) {
            // The progress view is hidden even when the result is then dropped.
            progressContainer.setVisibility(View.GONE);
            // Drops results that are stale. Example: activeQuery "beat" and query "bea" differ, so
            // the result is dropped. A null or empty activeQuery never drops anything.
            if (activeQuery != null && !activeQuery.isEmpty() && query != null && !activeQuery.equals(query)) {
                return;
            }
            // A timeout gets the network failure message. Any other error code gets the generic
            // search message.
            if (errorCode == GooglePlayErrorCode.CONNECTION_TIMEOUT) {
                new SearchDialogHost().show(R.string.Network_Connection_Failure, R.string.Please_Try_Again_Later);
                return;
            }
            if (errorCode != null) {
                new SearchDialogHost().show(R.string.Search, R.string.Please_Try_Again_Later);
                return;
            }
            // False without an error code only happens for a blank query.
            if (!found) {
                return;
            }
            artists = foundArtists;
            albums = foundAlbums;
            searchTracks = foundTracks;
            boolean empty = (artists == null || artists.isEmpty()) && (albums == null || albums.isEmpty())
                    && (searchTracks == null || searchTracks.isEmpty());
            // The text is always set but shown only when all three lists are null or empty.
            // Example: 0 artists, 0 albums and 2 tracks leaves it hidden.
            statusView.setText(R.string.No_Content_Found);
            statusView.setVisibility(empty ? View.VISIBLE : View.GONE);
            // Tabs are rebuilt even for an empty result.
            showResults();
        }
    }
}
