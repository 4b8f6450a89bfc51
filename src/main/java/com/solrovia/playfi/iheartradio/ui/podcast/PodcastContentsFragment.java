/*
 * Shows the podcasts of one category, whose id and name come from the fragment arguments. A
 * LoadContentsTask asks the iHeartRadio manager for all podcasts of the category and reports back
 * through a local broadcast. On success it sends the success action with the data set and
 * NoMoreData set to true; on failure it sends the failure action with the error code and error
 * objects. getResultCode takes a broadcast's ResultSet, appends it to ContentViewModel.podcasts
 * and returns that page's size, and buildItems turns the stored set into rows. A row click
 * broadcasts the podcast's details to open its episode screen, and onItemPreview flags rows whose
 * podcast has an episode playing or paused.
 */
package com.solrovia.playfi.iheartradio.ui.podcast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.iheartradio.ui.lists.AbstractStationListFragment;
import com.solrovia.playfi.iheartradio.ui.task.TalkStationTask;
import com.solrovia.playfi.iheartradio.ui.task.TaskCompleteListener;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.Podcast;
import com.solrovia.playfi.sdk.iheartradio.PodcastDataSet;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link com.solrovia.playfi.widget.ItemListFragment} implementation to display list of podcasts of a category.
 */

public class PodcastContentsFragment extends AbstractStationListFragment implements TaskCompleteListener {

    /**
     * Both category fields are set from the fragment arguments in onCreate().
     */
    private String categoryName;
    /**
     * Defaults to 0 when no arguments were given, and is passed unchanged to each
     * LoadContentsTask.
     */
    private int categoryId;
    private TalkStationTask stationTask;

    /**
     * {@inheritDoc}
     * <p>
     * This method fetches the argument data from previous screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their defaults, 0 and null; getActionBarTitle turns
        // the null name into an empty title.
        if (getArguments() != null) {
            categoryId = getArguments().getInt("com.solrovia.playfi.iheartradio.extra.category_id");
            categoryName = getArguments().getString("com.solrovia.playfi.iheartradio.extra.category_name");
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Fetches the saved result, if result is already available in memory.
     *
     * @return {@link ContentViewModel#podcasts}
     */
    @Override
    protected Object getSavedResult() {
        // Reads the set from the ContentViewModel rather than a Bundle, since restoreResults and
        // saveResults store nothing; it is null until a first successful page has been merged in
        // getResultCode.
        return ((ContentViewModel) viewModel).podcasts;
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
        // leave the ViewModel untouched.
        if (intent.getSerializableExtra("ResultSet") instanceof PodcastDataSet) {

            PodcastDataSet podcastDataSet = (PodcastDataSet) intent.getSerializableExtra("ResultSet");

            // An existing set is extended, not replaced: 10 stored podcasts plus 5 received give a
            // new set of 15 with count 15, whose category id and name come from this fragment's
            // fields rather than from the response.
            if (((ContentViewModel) viewModel).podcasts != null) {
                PodcastDataSet podcastDetailSetTemp = new PodcastDataSet();
                // The stored podcasts come first and the received ones are appended after them, so
                // the row order follows the order the pages arrived in.
                Podcast[] newPodcasts = (Podcast[]) org.apache.commons.lang3.ArrayUtils.addAll(((ContentViewModel) viewModel).podcasts.getPodcasts(), podcastDataSet.getPodcasts());
                podcastDetailSetTemp.setPodcast(newPodcasts);
                podcastDetailSetTemp.setPodcastsCount(newPodcasts.length);
                podcastDetailSetTemp.setCategoryId(categoryId);
                podcastDetailSetTemp.setCategoryName(categoryName);
                ((ContentViewModel) viewModel).podcasts = podcastDetailSetTemp;
            } else {
                ((ContentViewModel) viewModel).podcasts = podcastDataSet;
            }

            // The count returned is only this response's size, not the merged total; a response
            // with no podcast array counts as 0.
            if (podcastDataSet.getPodcasts() != null) {
                podcastCount = podcastDataSet.getPodcasts().length;
            }
        }

        return podcastCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int dataLimit) {
        // offset and dataLimit are not used: the task requests the whole category in one call,
        // which is why its success broadcast always carries NoMoreData as true.
        return new LoadContentsTask(categoryId);
    }

    /**
     * Prepares the list of {@link ListItem2}s for adapter from the given {@link PodcastDataSet}.
     *
     * @param result Podcasts to show.
     * @return List of {@link ListItem2}s.
     */
    @Override
    protected List<ListItem2> buildItems(final Object result) {
        // The list comes back empty rather than null when result is null or holds no podcast
        // array, and null entries in the array are skipped.
        List<ListItem2> podcasts = new ArrayList<>();

        if (result != null) {
            final Podcast[] podcastsData = ((PodcastDataSet) result).getPodcasts();

            if (podcastsData != null) {
                for (Podcast eachPodcast : podcastsData) {
                    if (eachPodcast != null) {
                        final String title = eachPodcast.getTitle();
                        final String description = eachPodcast.getDescription();
                        // The small image URL is keyed by the podcast id and kept as the row tag;
                        // onItemClick3 builds the same URL for the details header.
                        final String url = ImageUtils.getScaledImageUrl(String.valueOf(eachPodcast.getPodcastId()), ImageUtils.ImageType.TYPE_PODCASTS, ImageUtils.ImageSize.SIZE_SMALL);
                        final ListItem2 eachItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);

                        eachItem.setTitle((CharSequence) title);
                        eachItem.setLabel(description);
                        eachItem.setTag(url);
                        // The Podcast itself is kept as row data so onItemClick3 and onItemPreview
                        // can read it back.
                        eachItem.setData(eachPodcast);
                        podcasts.add(eachItem);
                    }
                }
            }
        }

        return podcasts;
    }

    /**
     * Loads a category's podcasts; doInBackground fills result or errors, and onPostExecute reads
     * them to pick which broadcast to send.
     */
    private class LoadContentsTask extends PriorityTask<Void, Void, IHeartRadioError> {

        private final int categoryId;
        private PodcastDataSet result;
        private com.solrovia.playfi.sdk.iheartradio.Error[] errors;

        /**
         * @param categoryId Category id of the podcast.
         */
        public LoadContentsTask(int categoryId) {
            this.categoryId = categoryId;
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
            IHeartRadioError resultCode = IHeartRadioError.SUCCESS;
            try {
                result = iHeartRadioManager.getPodcasts(categoryId);
            } catch (IHeartRadioException iHeartRadioException) {
                errors = iHeartRadioException.getErrors();
                resultCode = iHeartRadioException.getIHeartRadioErrorEnum();
            }
            return resultCode;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(IHeartRadioError result) {
            // Success goes out under getSecondActionName with the data set, and every other code
            // under getFirstActionName with the code and errors.
            if (result == IHeartRadioError.SUCCESS) {
                final Intent intent = new Intent();
                intent.setAction(PodcastContentsFragment.this.getSecondActionName());
                // this.result is the task's PodcastDataSet field, since the parameter named result
                // shadows it.
                intent.putExtra("ResultSet", this.result);
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                final Intent intent = new Intent();
                intent.setAction(PodcastContentsFragment.this.getFirstActionName());
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", result);
                intent.putExtra("com.solrovia.playfi.iheartradio.error_object", errors);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * If user clicks on a podcast, we navigate to the details of that podcast.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Extras use the keys that PodcastDetailsFragment.onCreate() reads, so the two sets of
        // keys must match.
        if (item.getData() instanceof Podcast) {
            final Podcast podcast = (Podcast) item.getData();
            // The small image URL is rebuilt from the podcast id so it matches the art shown in
            // the list row.
            final String imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(podcast.getPodcastId()), ImageUtils.ImageType.TYPE_PODCASTS, ImageUtils.ImageSize.SIZE_SMALL);
            final Intent intent = new Intent("com.solrovia.playfi.iheartradio.podcasts_details_fragment");
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_id", podcast.getPodcastId());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_name", podcast.getTitle());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_image_url", imageUrl);
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_description", podcast.getDescription());
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @return true if an episode of this item's podcast is currently playing.
     */
    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {

        boolean check = false;

        // Only a zone that is playing or paused on a custom talk source, with a known episode, can
        // mark a row; otherwise every row reports false.
        if (playerManager.isPaused(settings.getCurrentZone()) || playerManager.isPlaying(settings.getCurrentZone())) {
            if (playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_TALK) {
                if (iHeartRadioManager.getEpisode() != null) {
                    // Only podcast ids are compared, so a row matches whichever of that podcast's
                    // episodes is the one playing.
                    check = ((Podcast) item.getData()).getPodcastId() ==
                            iHeartRadioManager.getEpisode().getPodcastId();
                }
            }
        }

        return check;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // A missing category name argument gives an empty title rather than null.
        return categoryName == null ? "" : categoryName;
    }

    @Override
    protected String getFirstActionName() {
        // Failure action used by LoadContentsTask; getSecondActionName is the matching success
        // action.
        return "com.solrovia.playfi.iheartradio.podcasts_contents_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.iheartradio.podcasts_contents_success";
    }

    @Override
    public String getLogTag() {
        return "IHeartRadioPodcastContentsFragment";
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

    @Override
    public void onTaskComplete() {
        if (stationTask != null) {
            stationTask = null;
        }
    }
}
