/*
 * Loads and merges further pages of an iHeartRadio search for a single result category, chosen by
 * the fragment arguments. onCreate reads the category, query and search flag, and these fields are
 * read later by the title, the empty view and the background task. createBackgroundTask starts a
 * MoreResultsTask, which runs the search off the main thread, keeps only the chosen category and
 * broadcasts either a success intent (results plus a NoMoreData flag) or a failure intent (error
 * code). getResultCode takes an intent carrying a ResultSet extra, appends that page to the view
 * model's searchResults and returns how many items the page held.
 */
package com.solrovia.playfi.iheartradio.ui.mapping;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.sdk.iheartradio.Album;
import com.solrovia.playfi.sdk.iheartradio.Artist;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.Playlists;
import com.solrovia.playfi.sdk.iheartradio.Podcast;
import com.solrovia.playfi.sdk.iheartradio.SearchSuperSet;
import com.solrovia.playfi.sdk.iheartradio.Station;
import com.solrovia.playfi.sdk.iheartradio.Track;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.iheartradio.ui.lists.SearchResultsFragment;

/**
 * Each override here works on the single category in moreResultItem, and every switch covers the
 * same seven item types.
 */
public class MoreSearchResultsFragment extends SearchResultsFragment {

    /**
     * Category whose further results this screen pages through; null if the arguments lacked it,
     * which leaves the title empty and makes getResultCode return 0.
     */
    private com.solrovia.playfi.iheartradio.ui.lists.SearchResultsBuilder.ItemType moreResultItem;
    /**
     * Query re-sent for every page; a null or empty value makes the task skip the search entirely.
     */
    private String searchQuery;
    /**
     * Chooses the empty-view message; defaults to false when the argument is absent.
     */
    private boolean isSearch;

    /**
     * Fills the "more" section format string with the localized category name, for example the
     * songs label for TYPE_TRACK. Returns an empty title when there is no themed context or no
     * category.
     */
    @Override
    protected CharSequence getActionBarTitle() {
        if (getThemedContext() != null) {
            String newTitle = "";
            Resources res = getThemedContext().getResources();
            String searchTitle = res.getString(R.string.IHeartRadio_More_Section);
            if (moreResultItem != null) {
                switch (moreResultItem) {
                    case TYPE_TRACK:
                        newTitle = String.format(searchTitle, res.getString(R.string.IHeartRadio_Songs));
                        break;
                    case TYPE_ARTIST:
                        newTitle = String.format(searchTitle, res.getString(R.string.IHeartRadio_Artists));
                        break;
                    case TYPE_ALBUM:
                        newTitle = String.format(searchTitle, res.getString(R.string.IHeartRadio_Albums));
                        break;
                    case TYPE_STATION:
                        newTitle = String.format(searchTitle, res.getString(R.string.IHeartRadio_Stations));
                        break;
                    case TYPE_FEATURED_STATION:
                        newTitle = String.format(searchTitle, res.getString(R.string.IHeartRadio_Featured_Stations));
                        break;
                    case TYPE_PODCAST:
                        newTitle = String.format(searchTitle, res.getString(R.string.IHeartRadio_Podcasts));
                        break;
                    case TYPE_PLAYLIST:
                        newTitle = String.format(searchTitle, res.getString(R.string.Playlists));
                        break;
                }
            }
            // Stays empty if moreResultItem matched none of the seven cases.
            return newTitle;
        }
        return "";
    }

    /**
     * Builds a text-only empty view with a large search icon drawn above the text and black text
     * colour.
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView emptyText = (TextView) emptyView;
        // A search shows the empty-search hint; any other entry shows the create-station hint
        // instead.
        if(isSearch){
            emptyText.setText(R.string.IHeartRadio_Empty_Search_Info);
        }else{
            emptyText.setText(R.string.IHeartRadio_Create_Station_Info);
        }
        emptyText.setCompoundDrawablePadding(5);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getThemedContext().getResources().getDrawable(R.drawable.iheartradio_search_icon_big), null, null);
        emptyText.setTextColor(Color.BLACK);
        // Both margins are the dimension resource divided by the screen density, truncated to int,
        // then applied as left/right and top margins with no bottom margin.
        int topMargin = (int) (getResources().getDimension(R.dimen.iheart_search_empty_text_margin) / getResources().getDisplayMetrics().density);
        int sideMargins = (int) (getResources().getDimension(R.dimen.iheart_search_empty_text_margin_sides) / getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(sideMargins, topMargin, sideMargins, 0);
        emptyText.setLayoutParams(textParams);
        return emptyView;
    }

    /**
     * The first argument is passed on as count and the second as startAt, matching the task
     * constructor's parameter order.
     */
    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int count, int startAt) {
        return new MoreResultsTask(count, startAt);
    }

    /**
     * Returns 0 when the extra is not a SearchSuperSet or the category is unknown; otherwise
     * returns the length of the new page, not of the merged list.
     */
    @Override
    protected int getResultCode(Intent data) {
        int result = 0;
        // instanceof also rejects a missing extra, since null is never an instance, so the cast
        // below cannot fail.
        if (data.getSerializableExtra("ResultSet") instanceof SearchSuperSet) {
            SearchSuperSet searchSuperSet = (SearchSuperSet) data.getSerializableExtra("ResultSet");
            if(moreResultItem != null) {
                // Append the new page to the results already held by the view model
                switch (moreResultItem) {
                    case TYPE_TRACK:
                        if (((ContentViewModel) viewModel).searchResults != null) {
                            // ArrayUtils.addAll copies into a new array and treats a null side as
                            // empty, so 20 held tracks plus a 20-track page gives 40, while a null
                            // held array just yields a copy of the page.
                            Track[] tracks = (Track[]) org.apache.commons.lang3.ArrayUtils.addAll(((ContentViewModel) viewModel).searchResults.getTracks(), searchSuperSet.getTracks());
                            ((ContentViewModel) viewModel).searchResults.setTracks(tracks);
                        } else {
                            ((ContentViewModel) viewModel).searchResults = searchSuperSet;
                        }
                        // When the view model had no results, the whole incoming set is stored as
                        // is, and the count still comes from this page alone.
                        if (searchSuperSet.getTracks() != null) {
                            result = searchSuperSet.getTracks().length;
                        }
                        break;
                    case TYPE_ARTIST:
                        if (((ContentViewModel) viewModel).searchResults != null) {
                            Artist[] artists = (Artist[]) org.apache.commons.lang3.ArrayUtils.addAll(((ContentViewModel) viewModel).searchResults.getArtists(), searchSuperSet.getArtists());
                            ((ContentViewModel) viewModel).searchResults.setArtists(artists);
                        } else {
                            ((ContentViewModel) viewModel).searchResults = searchSuperSet;
                        }
                        if (searchSuperSet.getArtists() != null) {
                            result = searchSuperSet.getArtists().length;
                        }
                        break;
                    case TYPE_ALBUM:
                        if (((ContentViewModel) viewModel).searchResults != null) {
                            Album[] albums = (Album[]) org.apache.commons.lang3.ArrayUtils.addAll(((ContentViewModel) viewModel).searchResults.getAlbums(), searchSuperSet.getAlbums());
                            ((ContentViewModel) viewModel).searchResults.setAlbums(albums);
                        } else {
                            ((ContentViewModel) viewModel).searchResults = searchSuperSet;
                        }
                        if (searchSuperSet.getAlbums() != null) {
                            result = searchSuperSet.getAlbums().length;
                        }
                        break;
                    case TYPE_STATION:
                        if (((ContentViewModel) viewModel).searchResults != null) {
                            Station[] stations = (Station[]) org.apache.commons.lang3.ArrayUtils.addAll(((ContentViewModel) viewModel).searchResults.getStations(), searchSuperSet.getStations());
                            ((ContentViewModel) viewModel).searchResults.setStations(stations);
                        } else {
                            ((ContentViewModel) viewModel).searchResults = searchSuperSet;
                        }
                        if (searchSuperSet.getStations() != null) {
                            result = searchSuperSet.getStations().length;
                        }
                        break;
                    case TYPE_FEATURED_STATION:
                        if (((ContentViewModel) viewModel).searchResults != null) {
                            Station[] stations = (Station[]) org.apache.commons.lang3.ArrayUtils.addAll(((ContentViewModel) viewModel).searchResults.getFeaturedStations(), searchSuperSet.getFeaturedStations());
                            ((ContentViewModel) viewModel).searchResults.setFeaturedStations(stations);
                        } else {
                            ((ContentViewModel) viewModel).searchResults = searchSuperSet;
                        }
                        if (searchSuperSet.getFeaturedStations() != null) {
                            result = searchSuperSet.getFeaturedStations().length;
                        }
                        break;
                    case TYPE_PODCAST:
                        if (((ContentViewModel) viewModel).searchResults != null) {
                            Podcast[] podcast = (Podcast[]) org.apache.commons.lang3.ArrayUtils.addAll(((ContentViewModel) viewModel).searchResults.getPodcasts(), searchSuperSet.getPodcasts());
                            ((ContentViewModel) viewModel).searchResults.setPodcasts(podcast);
                        } else {
                            ((ContentViewModel) viewModel).searchResults = searchSuperSet;
                        }
                        if (searchSuperSet.getPodcasts() != null) {
                            result = searchSuperSet.getPodcasts().length;
                        }
                        break;
                    case TYPE_PLAYLIST:
                        if (((ContentViewModel) viewModel).searchResults != null) {
                            Playlists[] playlists = (Playlists[]) org.apache.commons.lang3.ArrayUtils.addAll(((ContentViewModel) viewModel).searchResults.getPlaylists(), searchSuperSet.getPlaylists());
                            ((ContentViewModel) viewModel).searchResults.setPlaylists(playlists);
                        } else {
                            ((ContentViewModel) viewModel).searchResults = searchSuperSet;
                        }
                        if (searchSuperSet.getPlaylists() != null) {
                            result = searchSuperSet.getPlaylists().length;
                        }
                        break;
                }
            }

        }
        return result;
    }

    /**
     * Arguments are read here, before any task can run, because the task and the title depend on
     * these fields.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments all three fields keep their defaults: null, null and false.
        if (getArguments() != null) {
            moreResultItem = (com.solrovia.playfi.iheartradio.ui.lists.SearchResultsBuilder.ItemType) getArguments()
                    .getSerializable("com.solrovia.playfi.iheartradio.extra.more_result_item");
            searchQuery = getArguments().getString("com.solrovia.playfi.iheartradio.extra.search_query");
            isSearch = getArguments().getBoolean("com.solrovia.playfi.iheartradio.extra.is_search", false);
        }
    }

    /**
     * Failure action; the task broadcasts it with an error code whenever the search does not
     * return SUCCESS.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.iheartradio.more_results_fail";
    }

    /**
     * Success action; the task broadcasts it with the ResultSet and NoMoreData extras.
     */
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.iheartradio.more_results__success";
    }

    @Override
    protected boolean isDeleteHidden() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "IHeartRadioMoreSearchResultsFragment";
    }

    /**
     * Runs one page of the search in the background, keeps the result in a field, and in
     * onPostExecute reports it by local broadcast using the fragment's action names.
     */
    private class MoreResultsTask extends PriorityTask<Void, Void, IHeartRadioError> {

        /**
         * Sent to the search as a decimal string, for example 40 becomes "40".
         */
        private final String offset;
        private final int count;
        /**
         * Written in doInBackground and read in onPostExecute; stays null if the query was empty
         * or the search threw.
         */
        private SearchSuperSet results;

        /**
         * The first parameter is stored as the offset string and the second as count, and both
         * reach the search call unchanged in those positions.
         */
        public MoreResultsTask(int count, int startAt) {
            offset = String.valueOf(count);
            this.count = startAt;
        }

        /**
         * Returns SUCCESS unless the search throws an IHeartRadioException, in which case the
         * exception's own error enum is returned.
         */
        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            IHeartRadioError result = IHeartRadioError.SUCCESS;

            // A null or empty query skips the search, so SUCCESS is returned with results still
            // null.
            if (searchQuery != null && !searchQuery.contentEquals("")) {
                try {
                    boolean tracks = false;
                    boolean albums = false;
                    boolean artists = false;
                    boolean stations = false;
                    boolean featuredStations = false;
                    boolean playlists = false;
                    boolean podcasts = false;
                    // Exactly one of these flags becomes true, so the search asks only for the
                    // requested category.
                    switch (moreResultItem) {
                        case TYPE_TRACK:
                            tracks = true;
                            break;
                        case TYPE_ARTIST:
                            artists = true;
                            break;
                        case TYPE_ALBUM:
                            albums = true;
                            break;
                        case TYPE_STATION:
                            stations = true;
                            break;
                        case TYPE_FEATURED_STATION:
                            featuredStations = true;
                            break;
                        case TYPE_PODCAST:
                            podcasts = true;
                            break;
                        case TYPE_PLAYLIST:
                            playlists = true;
                            break;
                    }
                    // Only the category flag and offset and count vary between pages; all the
                    // other arguments are fixed literals.
                    SearchSuperSet temp = iHeartRadioManager.search(
                            searchQuery,
                            "0",
                            "0",
                            offset,
                            count,
                            false,
                            tracks,
                            albums,
                            artists,
                            stations,
                            featuredStations,
                            false,
                            false,
                            false,
                            playlists,
                            podcasts);
                    // A fresh set is made so that only the requested category is carried in the
                    // broadcast, even if the search filled in others.
                    results = new SearchSuperSet();
                    // A null response leaves results as an empty set, which later counts as zero
                    // items.
                    if (temp != null) {
                        switch (moreResultItem) {
                            case TYPE_TRACK:
                                Track[] tempTracks = temp.getTracks();
                                if (tempTracks != null) {
                                    results.setTracks(tempTracks);
                                }
                                break;
                            case TYPE_ARTIST:
                                Artist[] tempArtists = temp.getArtists();
                                if (tempArtists != null) {
                                    results.setArtists(tempArtists);
                                }
                                break;
                            case TYPE_ALBUM:
                                Album[] tempAlbum = temp.getAlbums();
                                if (tempAlbum != null) {
                                    results.setAlbums(tempAlbum);
                                }
                                break;
                            case TYPE_STATION:
                                Station[] tempStation = temp.getStations();
                                if (tempStation != null) {
                                    results.setStations(tempStation);
                                }
                                break;
                            case TYPE_FEATURED_STATION:
                                Station[] tempFeaturedStation = temp.getFeaturedStations();
                                if (tempFeaturedStation != null) {
                                    results.setFeaturedStations(tempFeaturedStation);
                                }
                                break;
                            case TYPE_PODCAST:
                                Podcast[] tempPodcast = temp.getPodcasts();
                                if (tempPodcast != null) {
                                    results.setPodcasts(tempPodcast);
                                }
                                break;
                            case TYPE_PLAYLIST:
                                Playlists[] tempPlaylists = temp.getPlaylists();
                                if (tempPlaylists != null) {
                                    results.setPlaylists(tempPlaylists);
                                }
                                break;
                        }
                    }
                } catch (IHeartRadioException e) {
                    // The error is taken from the exception, so results keeps its earlier value,
                    // null or an empty set.
                    result = e.getIHeartRadioErrorEnum();
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * Runs after doInBackground and picks the broadcast action from the returned code.
         */
        @Override
        protected void onPostExecute(IHeartRadioError code) {
            Intent broadcast = new Intent();
            // Success can also come from the skipped search, in which case the ResultSet extra is
            // null.
            if (code == IHeartRadioError.SUCCESS) {
                broadcast.setAction(getSecondActionName());
                broadcast.putExtra("ResultSet", results);
                boolean empty = false;
                // With results null the count step is skipped and empty stays false; with an empty
                // set the count is 0 and empty becomes true.
                if (results != null) {
                    int resultCount = 0;
                    switch (moreResultItem) {
                        case TYPE_TRACK:
                            if (results.getTracks() != null) {
                                resultCount = results.getTracks().length;
                            }
                            break;
                        case TYPE_ARTIST:
                            if (results.getArtists() != null) {
                                resultCount = results.getArtists().length;
                            }
                            break;
                        case TYPE_ALBUM:
                            if (results.getAlbums() != null) {
                                resultCount = results.getAlbums().length;
                            }
                            break;
                        case TYPE_STATION:
                            if (results.getStations() != null) {
                                resultCount = results.getStations().length;
                            }
                            break;
                        case TYPE_FEATURED_STATION:
                            if (results.getFeaturedStations() != null) {
                                resultCount = results.getFeaturedStations().length;
                            }
                            break;
                        case TYPE_PODCAST:
                            if (results.getPodcasts() != null) {
                                resultCount = results.getPodcasts().length;
                            }
                            break;
                        case TYPE_PLAYLIST:
                            if (results.getPlaylists() != null) {
                                resultCount = results.getPlaylists().length;
                            }
                            break;
                    }
                    // A page that is not exactly 20 items long means there is nothing more to load
                    empty = resultCount != 20;
                }
                // For example a full page of 20 sets NoMoreData to false, while a page of 7, or
                // none at all, sets it to true.
                broadcast.putExtra("NoMoreData", empty);
            } else {
                // On failure no results are attached, only the error code under its own extra key.
                broadcast.setAction(getFirstActionName());
                broadcast.putExtra("com.solrovia.playfi.iheartradio.error_code", code);
            }
            // Sent through the fragment's broadcast manager, so only receivers registered there
            // for these action names see it.
            getBroadcastManager().sendBroadcast(broadcast);
        }
    }
}
