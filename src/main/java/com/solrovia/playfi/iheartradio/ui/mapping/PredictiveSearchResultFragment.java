/*
 * Runs a search for the user's query and builds the top-hit result row. The query comes from the
 * fragment arguments in onCreate, or later from setSearchQuery. setSearchQuery cancels running
 * tasks, clears the cached results on the view model and reloads, and createBackgroundTask then
 * starts a SearchTask bound to the current query. The task broadcasts a success action with the
 * result set or a fail action with the error code. createTopHitItem picks the entry whose id
 * equals the superset's top-hit id and uses toDisplayText to bold the matched text. Clicks on some
 * row data types broadcast a request for the more-results screen of one content type.
 */
package com.solrovia.playfi.iheartradio.ui.mapping;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.iheartradio.ui.lists.AbstractStationListFragment;
import com.solrovia.playfi.iheartradio.ui.lists.SearchResultsBuilder;
import com.solrovia.playfi.sdk.iheartradio.Artist;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.Keywords;
import com.solrovia.playfi.sdk.iheartradio.Podcast;
import com.solrovia.playfi.sdk.iheartradio.SearchSuperSet;
import com.solrovia.playfi.sdk.iheartradio.Station;
import com.solrovia.playfi.sdk.iheartradio.Track;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.Locale;

/**
 * {@link SearchResultsBuilder} implementation which shows results for the search string typed by the user.
 */
public class PredictiveSearchResultFragment extends SearchResultsBuilder {

    /**
     * Current search query.
     */
    private String searchQuery;

    /**
     * Whether this fragment was opened in search mode.
     */
    private boolean isSearch;

    /**
     * Highlight the part of given text which matches the user typed search query.
     *
     * @param text Input text to be matched upon.
     * @return Character sequence with bold characters for matching portion of the query.
     */
    @Override
    protected CharSequence toDisplayText(String text) {
        // Both strings are lowercased with the default locale, so the match ignores case, and only
        // the first occurrence is bolded. For example, text "The Beatles" with query "beat" gives
        // start 4 and end 8, so "Beat" becomes bold. searchQuery must be non-null here, or the
        // lowercasing call throws.
        Spannable spannableText = new SpannableString(text);
        String searchMatch = searchQuery;
        // indexOf returns -1 when the query does not occur anywhere in the text.
        int start = text.toLowerCase(Locale.getDefault()).indexOf(searchMatch.toLowerCase(Locale.getDefault()));
        // end is computed even when there is no match, but it is only used after the -1 check
        // below.
        int end = start + searchMatch.length();
        // With no match, the text is returned as a SpannableString with no styling.
        if (start != -1)
            spannableText.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, -1, null, null), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableText;
    }

    @Override
    public String getLogTag() {
        // A fixed tag is returned for this fragment's log output.
        return "IHeartRadioPredictiveSearchResultFragment";
    }

    /**
     * Reads the search query and the search flag from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance is logged before super.onCreate, so the entry appears even if the base
        // setup fails.
        Logger.debug(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        // This opts the fragment into options-menu callbacks.
        setHasOptionsMenu(true);

        // Without arguments, searchQuery stays null and isSearch stays false until setSearchQuery
        // supplies a query.
        if(getArguments() != null){
            Bundle bundle = getArguments();

            // The same key is written by SearchFragment2.createPredictiveFragment and by the
            // more-results intents built in onItemClick3.
            searchQuery = bundle.getString("com.solrovia.playfi.iheartradio.extra.search_query");

            //Set the flag to indicate if the search query typed by the user is a definitive keyword used in a search
            isSearch = bundle.getBoolean("com.solrovia.playfi.iheartradio.extra.is_search") ;
        }
    }

    /**
     * Whether station, featured station and podcast top hits may be shown.
     *
     * @return <code>true</code> in search mode.
     */
    @Override
    protected boolean isFavoriteAlwaysAllowed() {
        // This flag gates the STATION, FEATUREDSTATION and PODCAST cases in createTopHitItem; when
        // it is false, those formats yield no top hit.
        return isSearch;
    }

    @Override
    protected String getFirstActionName() {
        // SearchTask.onPostExecute sends this action when the search status is not SUCCESS.
        return "com.solrovia.playfi.iheartradio.search_fail";
    }

    @Override
    protected String getSecondActionName() {
        // SearchTask.onPostExecute sends this action, with the ResultSet and NoMoreData extras,
        // when the search succeeds.
        return "com.solrovia.playfi.iheartradio.search_success";
    }

    /**
     * Replace the search query and reload the results.
     *
     * @param newSearchQuery Query typed by user.
     */
    public void setSearchQuery(String newSearchQuery) {
        //Cancel any ongoing asynchronous task.
        cancelBackgroundTasks();

        // Tasks are cancelled before the query is replaced, so a task still working on the old
        // query is stopped before the cached results are cleared and reload starts a task for the
        // new one.
        searchQuery = newSearchQuery;
        ((ContentViewModel)viewModel).searchResults = null;
        // The reload reaches createBackgroundTask, which builds a new SearchTask using the updated
        // searchQuery.
        reloadListView();
    }

    /**
     * Create empty view to be shown in case of no-results.
     *
     * @param inflater Layout inflator instance.
     * @return Empty view instance.
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The layout is inflated without a parent, and its root is cast to TextView on the next
        // line, so the root view of that layout must be a TextView.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.IHeartRadio_No_Results_Found);
        return emptyView;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int initialSize, int limit) {
        // initialSize is ignored, and the task copies the query at creation, so later changes to
        // searchQuery do not affect a task that is already running.
        return new SearchTask(limit, searchQuery);
    }

    @Override
    protected int getDefaultLimit() {
        // This fragment's default limit is 4.
        return 4;
    }

    /**
     * Clicking an index item opens the more results screen for the corresponding item type.
     *
     * @param parent Parent list view.
     * @param view This view which was clicked.
     * @param position Position of the item in the list.
     * @param id Row Id of the item in the list.
     * @param listItem Item as the list view entry.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        // The base handling runs first; this method only adds the more-results broadcast for
        // placeholder data types.
        super.onItemClick3(parent, view, position, id, listItem);

        // Each row data type maps to one content type: LoadingState to station, EmptyState to
        // track, SectionHeader to artist, Divider to featured station, ListFooter to podcast and
        // ListHeader to playlist. Every such intent carries that type, the current query and the
        // more_results_fragment action.
        Object listObject = listItem.getData();
        Intent intent = null;
        if (listObject instanceof AbstractStationListFragment.LoadingState) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", ItemType.TYPE_STATION);
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        } else if (listObject instanceof AbstractStationListFragment.EmptyState) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", ItemType.TYPE_TRACK);
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        } else if (listObject instanceof AbstractStationListFragment.SectionHeader) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", ItemType.TYPE_ARTIST);
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        } else if (listObject instanceof AbstractStationListFragment.Divider) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", ItemType.TYPE_FEATURED_STATION);
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        } else if (listObject instanceof AbstractStationListFragment.ListFooter) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", ItemType.TYPE_PODCAST);
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        } else if (listObject instanceof AbstractStationListFragment.ListHeader) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", ItemType.TYPE_PLAYLIST);
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        }

        // Any other data type leaves intent null, so a click on those rows sends no broadcast from
        // here.
        if(intent != null) {
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * Create top results item which needs to be added to the list.
     *
     * @param searchSuperSet Superset of various search results fetched from search API.
     * @return Top results item to be added to the top of list. Can be <code>null</code>.
     */
    @Override
    protected ListItem2 createTopHitItem(SearchSuperSet searchSuperSet) {
        // The result stays null when the format is null or unrecognised, when the matching list is
        // null, or when no entry's id equals getTopHitId().
        ListItem2 topHitListItem = null;

        String topHitFormat = searchSuperSet.getFormat();
        if(topHitFormat == null) {
            return topHitListItem;
        }

        // The case labels are exact uppercase strings, so a format in a different case falls to
        // default and returns null.
        switch(topHitFormat) {
            case "KEYWORDS":
                // For KEYWORDS, the keyword's content type decides the attached data: "live" gives
                // a LiveStationItem, "track" a TrackItem, "custom" an ArtistItem, and "link" or
                // any other type leaves only the title. These items use the superset's
                // getContentId(), not the keyword's id.
                for (Keywords topArtist : searchSuperSet.getKeywords()) {
                    if (topArtist.getId() == searchSuperSet.getTopHitId()) {
                        topHitListItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON, ItemType.TYPE_ARTIST.ordinal());
                        topHitListItem.setTitle(toDisplayText(topArtist.getName()));

                        String contentObjectType = topArtist.getContentType();
                        if (contentObjectType != null && contentObjectType.equalsIgnoreCase("live")) {
                            // The thumbnail URL is scaled from the superset content id, using the
                            // live-station image type.
                            String stationThumb = ImageUtils.getScaledImageUrl(String.valueOf(searchSuperSet.getContentId()), ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_SMALL);
                            topHitListItem.setTag(stationThumb);
                            topHitListItem.setData(new AbstractStationListFragment.LiveStationItem(searchSuperSet.getContentId(), topArtist.getName(), stationThumb));
                        } else if (contentObjectType != null && contentObjectType.equalsIgnoreCase("track")) {
                            String imagePath = ImageUtils.getScaledImageUrl(String.valueOf(searchSuperSet.getContentId()), ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_SMALL);
                            topHitListItem.setTag(imagePath);
                            // The long content id is narrowed to int by the cast, and an empty
                            // string is passed as the last constructor argument.
                            topHitListItem.setData(new AbstractStationListFragment.TrackItem((int)searchSuperSet.getContentId(), topArtist.getName(), imagePath, ""));
                        } else if (contentObjectType != null && contentObjectType.equalsIgnoreCase("custom")) {
                            String artistImageUrl = topArtist.getImageUrl();
                            topHitListItem.setTag(artistImageUrl);
                            topHitListItem.setData(new AbstractStationListFragment.ArtistItem((int)searchSuperSet.getContentId(), topArtist.getName(), artistImageUrl));
                        } else if (contentObjectType != null && contentObjectType.equalsIgnoreCase("link")) {
                            // Nothing is attached for links.
                        }
                        // This break stops at the first matching keyword and only leaves the for
                        // loop; the break after the loop leaves the switch.
                        break;
                    }
                }
                break;
            case "ARTIST":
                // A null artist list or null entries are skipped, and the artist's link is passed
                // as the ArtistItem's third argument.
                if(searchSuperSet.getArtists() != null) {
                    for(Artist topArtist : searchSuperSet.getArtists()) {
                        if(topArtist != null && topArtist.getArtistId() == searchSuperSet.getTopHitId()) {
                            topHitListItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON, ItemType.TYPE_ARTIST.ordinal());
                            topHitListItem.setTitle(toDisplayText(topArtist.getArtistName()));
                            topHitListItem.setTag(ImageUtils.getScaledImageUrl(String.valueOf(topArtist.getArtistId()), ImageUtils.ImageType.TYPE_ARTIST, ImageUtils.ImageSize.SIZE_SMALL));
                            topHitListItem.setData(new AbstractStationListFragment.ArtistItem(topArtist.getArtistId(), topArtist.getArtistName(), topArtist.getLink()));
                            break;
                        }
                    }
                }

                break;
            case "STATION":
                // Station top hits appear only when isFavoriteAlwaysAllowed() returns true, which
                // here is the isSearch argument.
                if(searchSuperSet.getStations() != null && isFavoriteAlwaysAllowed()) {
                    for(Station topStation : searchSuperSet.getStations()) {
                        if(topStation != null && topStation.getStationId() == searchSuperSet.getTopHitId()) {
                            topHitListItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ItemType.TYPE_STATION.ordinal());
                            topHitListItem.setTitle(toDisplayText(topStation.getName()));
                            topHitListItem.setLabel(topStation.getDescription());
                            String imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(topStation.getStationId()), ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_SMALL);
                            topHitListItem.setTag(imageUrl);
                            topHitListItem.setData(new AbstractStationListFragment.LiveStationItem(topStation.getStationId(), topStation.getName(), imageUrl));
                            break;
                        }
                    }
                }

                break;
            case "FEATUREDSTATION":
                // Featured stations use the station id both as a number and as a string, and pass
                // the fixed values -1L and false to FeaturedStationItem.
                if(searchSuperSet.getFeaturedStations() != null && isFavoriteAlwaysAllowed()) {
                    for (Station topStation : searchSuperSet.getFeaturedStations()) {
                        if (topStation != null && topStation.getStationId() == searchSuperSet.getTopHitId()) {
                            topHitListItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ItemType.TYPE_FEATURED_STATION.ordinal());
                            topHitListItem.setTitle(toDisplayText(topStation.getName()));
                            topHitListItem.setLabel(topStation.getDescription());
                            String imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(topStation.getStationId()), ImageUtils.ImageType.TYPE_FEATURED_STATION, ImageUtils.ImageSize.SIZE_SMALL);
                            topHitListItem.setTag(imageUrl);
                            topHitListItem.setData(new AbstractStationListFragment.FeaturedStationItem(topStation.getStationId(), String.valueOf(topStation.getStationId()), topStation.getName(), imageUrl, topStation.getStationType(), -1L, false));
                            break;
                        }
                    }
                }

                break;
            case "TRACK":
                // The label is the track's getArtist(), while the TrackItem receives
                // getArtistName() and getImagePath(); the row tag is a scaled URL built from the
                // track id.
                if(searchSuperSet.getTracks() != null) {
                    for(Track topTrack : searchSuperSet.getTracks()) {
                        if(topTrack != null && topTrack.getTrackId() == searchSuperSet.getTopHitId()) {
                            topHitListItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ItemType.TYPE_TRACK.ordinal());
                            topHitListItem.setTitle(toDisplayText(topTrack.getTitle()));
                            topHitListItem.setLabel(topTrack.getArtist());
                            topHitListItem.setTag(ImageUtils.getScaledImageUrl(String.valueOf(topTrack.getTrackId()), ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_SMALL));
                            topHitListItem.setData(new AbstractStationListFragment.TrackItem(topTrack.getTrackId(), topTrack.getTitle(), topTrack.getImagePath(), topTrack.getArtistName()));
                            break;
                        }
                    }
                }

                break;
            case "PODCAST":
                // Podcast top hits are gated by isFavoriteAlwaysAllowed(), like the station cases,
                // and the description is used both as the label and as PodcastItem data.
                if(searchSuperSet.getPodcasts() != null && isFavoriteAlwaysAllowed()) {
                    for (Podcast topPodcast : searchSuperSet.getPodcasts()) {
                        if (topPodcast != null && topPodcast.getPodcastId() == searchSuperSet.getTopHitId()) {
                            topHitListItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ItemType.TYPE_PODCAST.ordinal());
                            topHitListItem.setTitle(toDisplayText(topPodcast.getTitle()));
                            topHitListItem.setLabel(topPodcast.getDescription());
                            topHitListItem.setTag(ImageUtils.getScaledImageUrl(String.valueOf(topPodcast.getPodcastId()), ImageUtils.ImageType.TYPE_PODCASTS, ImageUtils.ImageSize.SIZE_SMALL));
                            topHitListItem.setData(new AbstractStationListFragment.PodcastItem(topPodcast.getPodcastId(), topPodcast.getTitle(), topPodcast.getImage(), topPodcast.getDescription()));
                            break;
                        }
                    }
                }

                break;
            default:
                break;
        }

        // At most one row is returned, because each loop breaks on its first match.
        return topHitListItem;
    }

    @Override
    protected int getLoadingLayoutId() {
        // This layout is supplied as the loading layout id.
        return R.layout.rhapsody_list_search_progress;
    }

    @Override
    protected int openCustomRadioNowPlaying() {
        return 3;
    }

    /**
     * Runs the search for the current query in the background and broadcasts the result.
     */
    private class SearchTask extends PriorityTask<Void, Void, IHeartRadioError> {
        /**
         * The query and limit are fixed when the task is constructed; searchResult is written in
         * doInBackground and read in onPostExecute.
         */
        private String query;
        private int limit;
        private SearchSuperSet searchResult;

        SearchTask(int limit, String query) {
            this.limit = limit;
            this.query = query;
        }

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            // Status defaults to SUCCESS. Only IHeartRadioException is caught, so any other
            // exception from search is not turned into a status.
            IHeartRadioError result = IHeartRadioError.SUCCESS;

            try {
                // Apart from the literal flags, the variable inputs are the captured query, the
                // limit and the manager's current trial state.
                searchResult = iHeartRadioManager.search(query, "0", "0", "0", limit, true, true, true, true, true,
                        false, false, true, true, iHeartRadioManager.isTrialActive(), true);
            } catch(IHeartRadioException e) {
                // The exception's error enum becomes the status, which onPostExecute then
                // broadcasts as the error code.
                result = e.getIHeartRadioErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(IHeartRadioError status) {
            // Exactly one broadcast is sent per finished task, with either the success or the
            // failure action.
            Intent intent = new Intent();

            if (status == IHeartRadioError.SUCCESS) {
                intent.setAction(getSecondActionName());

                // A null result is replaced by an empty SearchSuperSet, so every success broadcast
                // carries a ResultSet extra.
                if (searchResult == null) {
                    searchResult = new SearchSuperSet();
                }

                intent.putExtra("ResultSet", searchResult);
                // NoMoreData is always true on success, since one search call returns all results
                // up to the limit.
                intent.putExtra("NoMoreData", true);
            } else {
                intent.setAction(getFirstActionName());
                // The status enum itself is placed in the intent under the error_code key.
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", status);
            }
            // The intent goes through the fragment's broadcast manager, the same one onItemClick3
            // uses.
            getBroadcastManager().sendBroadcast(intent);
        }
    }
}
