/*
 * Shows the episodes of one podcast, whose id, name, image URL and description come from the
 * fragment arguments and fill the action bar and header. LoadEpisodesTask fetches one page of
 * episodes, passing the next-page link stored with the episodes already loaded in
 * ContentViewModel. It broadcasts success with the page and a NoMoreData flag that is set when no
 * next link remains, or failure with the error code and errors. getResultCode appends each page to
 * ContentViewModel.episodes, and buildItems renders the accumulated episodes with their date and
 * rounded minutes. Clicking an episode while signed in opens now playing if that same episode is
 * playing in the current zone, and otherwise starts a TalkStationTask; stationTask blocks a second
 * start until onTaskComplete clears it.
 */
package com.solrovia.playfi.iheartradio.ui.podcast;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.ui.task.TalkStationTask;
import com.solrovia.playfi.iheartradio.ui.task.TaskCompleteListener;
import com.solrovia.playfi.sdk.iheartradio.Episode;
import com.solrovia.playfi.sdk.iheartradio.EpisodeDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.Link;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link ItemListFragment} implementation to display details of podcast.
 */

public class PodcastDetailsFragment extends ItemListFragment implements TaskCompleteListener {

    /**
     * Returned by getLogTag.
     */
    private final static String LOG_TAG = "IHeartRadioPodcastDetailsFragment";

    /**
     * Both managers are null until onActivityCreated sets them, so onItemPreview, onItemClick3 and
     * the episodes task depend on that having run.
     */
    protected com.solrovia.playfi.sdk.iheartradio.AppSession iHeartRadioManager;
    protected PlayerManager playerManager;

    private AppSession appUtils;

    /**
     * The four podcast fields are read from the arguments in onCreate and default to 0 or null
     * when there are none.
     */
    private int podcastId;
    private String podcastName;
    private String podcastImageUrl;
    private String podcastDescription;
    /**
     * Non-null while a talk station task runs; startStation starts no other until onTaskComplete
     * resets it.
     */
    private TalkStationTask stationTask;

    /**
     * Retrieves the action name for failure iHeartRadio response.
     *
     * @return Action name.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.iheartradio.podcasts_details_failure";
    }

    /**
     * Retrieves the action name for success iHeartRadio response.
     *
     * @return Action name.
     */
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.iheartradio.podcasts_details_success";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Retrieved value indicates the number of items to be fetched in one go.
     */
    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    /**
     * Sends a broadcast with no extras whose action names the now playing custom talk screen.
     */
    private void broadcastNowPlayingTalk() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_talk_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Icon which user clicks to get previous screen.
     */
    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Merges the back arrow, taken from the theme attribute, with the iHeartRadio icon into
        // one drawable.
        return AppSession.combineImages(getResources(),
                AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.iheartradio_ab_main_icon);
    }

    /**
     * {@inheritDoc}
     *
     * @return Name of the podcast.
     */
    @Override
    protected CharSequence getActionBarTitle() {
        return podcastName == null ? "" : podcastName;
    }

    /**
     * {@inheritDoc}
     *
     * @return -1, no title resource is used.
     */
    @Override
    protected int getTitleResId() {
        return -1;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This setting determines whether to show the header or not.
     *
     * @return true for showing header, else false.
     */
    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This setting determines whether to show the album art or not.
     *
     * @return true for showing album art, else false.
     */
    @Override
    protected boolean shouldShowHeaderArt() {
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @return Podcast image url.
     */
    @Override
    protected String getHeaderArtUrl() {
        // A missing image URL argument gives an empty string rather than null.
        return podcastImageUrl == null ? "" : podcastImageUrl;
    }

    /**
     * {@inheritDoc}
     *
     * @return Podcast description.
     */
    @Override
    protected String getHeaderLine1() {
        // The description fills the first header line, and getHeaderLine2 is always empty.
        return podcastDescription == null ? "" : podcastDescription;
    }

    /**
     * {@inheritDoc}
     *
     * @return empty string.
     */
    @Override
    protected String getHeaderLine2() {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The singletons are fetched here, after super.onActivityCreated, and are used later by
        // item previews, clicks and the episode requests.
        iHeartRadioManager = com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance();
        playerManager = PlayerManager.getInstance();
        appUtils = AppSession.getInstance();

        // Customize the header UI.
        if (getView() != null) {
            // Each header change is made only if the view and container exist: the album art
            // background and its gradient are hidden and a solid header colour is used instead.
            RelativeLayout headerContainer = (RelativeLayout) getView().findViewById(R.id.list_header_container);

            if (headerContainer != null) {
                ImageView background = (ImageView) headerContainer.findViewById(R.id.header_album_art_background);
                if (background != null) {
                    background.setVisibility(View.GONE);
                }

                ImageView gradient = (ImageView) headerContainer.findViewById(R.id.header_album_art_background_gradient);
                if (gradient != null) {
                    gradient.setVisibility(View.GONE);
                }

                headerContainer.setBackgroundColor(getResources().getColor(R.color.iheartradio_podcast_header_background_color));

                // The text2 view is switched from a single line to black text that wraps over at
                // most four lines.
                TextView headerLine2 = (TextView) headerContainer.findViewById(R.id.text2);

                // Customize line #2 in header.
                headerLine2.setTextColor(Color.BLACK);
                headerLine2.setSingleLine(false);
                headerLine2.setMaxLines(4);
            }
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method fetches the argument data from previous screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // These keys match the extras that PodcastContentsFragment.onItemClick3 puts on its
            // broadcast; getInt gives 0 when the id is missing.
            podcastId = args.getInt("com.solrovia.playfi.iheartradio.extra.podcast_id");
            podcastName = args.getString("com.solrovia.playfi.iheartradio.extra.podcast_name");
            podcastImageUrl = args.getString("com.solrovia.playfi.iheartradio.extra.podcast_image_url");
            podcastDescription = args.getString("com.solrovia.playfi.iheartradio.extra.podcast_description");
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Fetches the saved result, if result is already available in memory.
     *
     * @return {@link ContentViewModel#episodes}
     */
    @Override
    protected Object getSavedResult() {
        // The stored episodes also hold the next-page link that createBackgroundTask reads, so
        // this set drives paging as well as display.
        return ((ContentViewModel) viewModel).episodes;
    }

    /**
     * {@inheritDoc}
     *
     * @return {@link ContentViewModel} class.
     */
    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return ContentViewModel.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        // Results are not persisted.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveResults(Bundle outState, String key) {
        // Results are not persisted.
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected int getResultCode(Intent intent) {
        int podcastCount = 0;

        // The instanceof test is also false for a missing extra, so failure intents return 0 and
        // change nothing.
        if (intent.getSerializableExtra("ResultSet") instanceof EpisodeDataSet) {

            EpisodeDataSet podcastDataSet = (EpisodeDataSet) intent.getSerializableExtra("ResultSet");

            // A new page is appended to the stored episodes, while meta and link come from the
            // newest page so the next link moves forward. For example, 20 stored episodes with
            // next link B plus 20 received with next link C give 40 episodes with next link C.
            if (((ContentViewModel) viewModel).episodes != null) {
                EpisodeDataSet podcastDetailSetTemp = new EpisodeDataSet();
                Episode[] newPodcasts = (Episode[]) org.apache.commons.lang3.ArrayUtils.addAll(((ContentViewModel) viewModel).episodes.getEpisodes(), podcastDataSet.getEpisodes());
                podcastDetailSetTemp.setEpisode(newPodcasts);
                podcastDetailSetTemp.setMeta(podcastDataSet.getMeta());
                podcastDetailSetTemp.setLink(podcastDataSet.getLink());
                ((ContentViewModel) viewModel).episodes = podcastDetailSetTemp;
            } else {
                ((ContentViewModel) viewModel).episodes = podcastDataSet;
            }

            // Returns the size of this page only, or 0 when the page has no episode array.
            if (podcastDataSet.getEpisodes() != null) {
                podcastCount = podcastDataSet.getEpisodes().length;
            }
        }

        return podcastCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int offset, final int dataLimit) {

        // The first load, with no stored episodes or no link, sends an empty next-page URL; later
        // loads send the stored next link. offset is not used.
        String next = "";

        if (((ContentViewModel) viewModel).episodes != null && ((ContentViewModel) viewModel).episodes.getLink() != null) {
            next = ((ContentViewModel) viewModel).episodes.getLink().getNext();
        }

        return new LoadEpisodesTask(podcastId, next, dataLimit);
    }

    /**
     * {@inheritDoc}
     * <br>
     * Sets {@link #getFirstActionName()} as the action of the {@link Intent} and broadcasts it.
     */
    @Override
    protected void handleBroadcast(Intent intent) {
        // The received intent is reused with all its extras; only its action is replaced by the
        // failure action before it is sent again.
        intent.setAction(getFirstActionName());
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Task to retrieve list of episodes of a podcast.
     */
    private class LoadEpisodesTask extends PriorityTask<Void, Void, IHeartRadioError> {

        private final int podcastId;
        private final String nextPageUrl;
        /**
         * The page size comes from dataLimit and is sent with every request.
         */
        private int pageSize;
        private EpisodeDataSet episodeDataSet;
        private com.solrovia.playfi.sdk.iheartradio.Error[] errors;

        /**
         * @param podcastId   podcast id.
         * @param nextPageUrl Url to fetch next page of episodes.
         * @param pageSize       Number of episodes to fetch in one go.
         */
        public LoadEpisodesTask(int podcastId, String nextPageUrl, int pageSize) {
            this.podcastId = podcastId;
            this.nextPageUrl = nextPageUrl;
            this.pageSize = pageSize;
        }

        /**
         * {@inheritDoc}
         *
         * @return {@link IHeartRadioError#SUCCESS} if request is success, else error code.
         */
        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            // Starts as SUCCESS; an IHeartRadioException replaces it with the exception's error
            // enum and keeps its errors for the failure broadcast.
            IHeartRadioError result = IHeartRadioError.SUCCESS;
            try {
                episodeDataSet = iHeartRadioManager.getEpisodes(podcastId, pageSize, nextPageUrl);
            } catch (IHeartRadioException iHeartRadioException) {
                errors = iHeartRadioException.getErrors();
                result = iHeartRadioException.getIHeartRadioErrorEnum();
            }
            return (result);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(IHeartRadioError result) {

            // NoMoreData becomes true when the page has no link or an empty next link. If the
            // episode data set is null, it stays false.
            if (result == IHeartRadioError.SUCCESS) {
                boolean noMoreData = false;

                final Intent intent = new Intent();
                if (episodeDataSet != null) {
                    final Link link = episodeDataSet.getLink();

                    if (link == null || TextUtils.isEmpty(link.getNext())) {
                        noMoreData = true;
                    }
                }
                intent.setAction(PodcastDetailsFragment.this.getSecondActionName());
                intent.putExtra("ResultSet", episodeDataSet);
                intent.putExtra("NoMoreData", noMoreData);

                getBroadcastManager().sendBroadcast(intent);
            } else {

                final Intent intent = new Intent();

                intent.setAction(PodcastDetailsFragment.this.getFirstActionName());
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", result);
                intent.putExtra("com.solrovia.playfi.iheartradio.error_object", errors);

                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>
     * Builds the list items from the given {@link EpisodeDataSet}.
     */
    @Override
    protected List<ListItem2> buildItems(final Object results) {
        List<ListItem2> podcasts = new ArrayList<>();

        if (results instanceof EpisodeDataSet) {
            final Episode[] episodes = ((EpisodeDataSet) results).getEpisodes();

            if (episodes != null) {
                for (Episode eachEpisode : episodes) {
                    if (eachEpisode != null) {
                        final String title = eachEpisode.getTitle();
                        final ListItem2 eachItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);
                        // The pattern prints the abbreviated month name, the day without padding,
                        // and the four-digit year.
                        final SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy");
                        final String date = format.format(eachEpisode.getStartDate());
                        // The duration is divided by 60.0 and rounded, with halves going up: 125
                        // gives 2.08, shown as "2 min", and 150 gives 2.5, shown as "3 min". The
                        // label then reads the date, " | ", and the minutes.
                        final int roundedMinutes = (int) Math.round(eachEpisode.getDuration() / 60.0);
                        final String durationInMinutes = roundedMinutes + " min";

                        eachItem.setTitle((CharSequence) title);
                        eachItem.setLabel(date + " | " + durationInMinutes);
                        eachItem.setData(eachEpisode);
                        podcasts.add(eachItem);
                    }
                }
            }
        }

        return podcasts;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Shown when the episode list is empty, using the shared no-stations text.
        final View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.Rhapsody_No_Stations_Found);
        return (emptyView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {
        // A row is marked only when the current zone is playing or paused on a custom talk source
        // and both the podcast id and episode id match the playing episode.
        boolean itemIsPlaying = false;
        if (playerManager.isPaused(appUtils.getCurrentZone())
                || playerManager.isPlaying(appUtils.getCurrentZone())) {
            if (playerManager.getSourceKind(appUtils.getCurrentZone())
                    == MediaSourceType.IHEARTRADIO_CUSTOM_TALK) {

                if (iHeartRadioManager.getEpisode() != null) {
                    Episode episode = (Episode) item.getData();

                    if (podcastId == iHeartRadioManager.getEpisode().getPodcastId()) {
                        if (episode.getEpisodeId() == iHeartRadioManager.getEpisode().getEpisodeId()) {
                            itemIsPlaying = true;
                        }
                    }
                }
            }
        }

        return itemIsPlaying;
    }

    /**
     * {@inheritDoc}
     * <p>
     * If user clicks on the episode, we play the episode. If the episode is already playing, it navigates to Now Playing screen.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        if (item.getData() instanceof Episode) {

            // Clicks do nothing while the fragment has no activity or the user is not signed in.
            if (getActivity() != null && IHeartRadioManager.isSignedIn(getActivity().getApplicationContext())) {
                Episode episode = (Episode) item.getData();

                // When this exact episode is already playing or paused in the current zone, it
                // only opens now playing; the podcast is compared through the talk station's seed
                // show. Any other case starts a new station at the clicked episode.
                if ((playerManager.isPlaying(appUtils.getCurrentZone())
                        || playerManager.isPaused(appUtils.getCurrentZone()))
                        && playerManager.getSourceKind(appUtils.getCurrentZone())
                        == MediaSourceType.IHEARTRADIO_CUSTOM_TALK
                        && iHeartRadioManager.getEpisode() != null
                        && iHeartRadioManager.getTalkStation().getSeedShow() == episode.getPodcastId()
                        && iHeartRadioManager.getEpisode().getEpisodeId() == episode.getEpisodeId()) {
                    broadcastNowPlayingTalk();
                } else {
                    startStation(episode, position);
                }
            }
        }
    }

    /**
     * Starts the talk station.
     *
     * @param episode  Current episode.
     * @param position item at this position is currently pressed.
     */
    private void startStation(Episode episode, int position) {
        // The new station is seeded with this podcast, starts at the clicked episode, and carries
        // every episode loaded so far.
        TalkStation newStation = new TalkStation();
        newStation.setName(podcastName);
        newStation.setSeedShow(podcastId);
        newStation.setStartEpisodeId(episode.getEpisodeId());
        newStation.setEpisodeDataSet(((ContentViewModel) viewModel).episodes);

        // A click made while a task is still running is dropped. This fragment is passed as the
        // listener, so onTaskComplete can allow the next start.
        if (stationTask == null) {
            stationTask = new TalkStationTask(newStation, position, getBroadcastManager(), this, TalkStationTask.TalkStationMode.ADD);
            stationTask.execute();
        }
    }

    @Override
    public void onTaskComplete() {
        // Clearing the reference lets the next episode click start a new station.
        if (stationTask != null) {
            stationTask = null;
        }
    }
}
