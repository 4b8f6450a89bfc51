package com.solrovia.playfi.siriusxm.aod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.PlaybackReason;
import com.solrovia.playfi.sdk.siriusxm.PlayedState;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmStatus;
import com.solrovia.playfi.sdk.siriusxm.TimeUtils;
import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.sdk.siriusxm.models.AODShowDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.sdk.siriusxm.models.Show;
import com.solrovia.playfi.siriusxm.SiriusXmPlaybackManager;
import com.solrovia.playfi.siriusxm.dialogs.SiriusXmFavoriteDialog.FavoriteDialogType;
import com.solrovia.playfi.siriusxm.viewmodel.BrowseViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import org.apache.commons.lang3.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base fragment that lists on demand episodes.
 */
public abstract class OnDemandEpisodeFragment extends ItemListFragment {

    /**
     * Task that loads the episodes and broadcasts the result.
     */
    private class EpisodeLoadTask extends BackgroundTask<Void, Void, SiriusXMException> {

        /**
         * Filled in on the background thread and read in onPostExecute. It stays null when the
         * fetch throws.
         */
        private AODShowDataSet loadedDataSet;

        public EpisodeLoadTask(LocalBroadcastManager localBroadcastManager) {
            // This assigns the fragment's field, not a field of the task.
            broadcastManager13 = localBroadcastManager;
        }

        @Override
        protected int getPriority() {
            return 3;
        }

        @Override
        protected SiriusXMException doInBackground(Void... voids) {
            //Try to load in the shows and return failure if unsuccessful.
            try {
                // The subclass decides where the data comes from. Only a SiriusXMException is
                // turned into a failure result.
                loadedDataSet = fetchShowDataSet();
            } catch (SiriusXMException e) {
                return e;
            }

            // Success is wrapped in the same exception type, so onPostExecute has a single status
            // to check and never receives null.
            return new SiriusXMException(SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS);
        }

        @Override
        protected void onPostExecute(SiriusXMException exception) {
            Intent intent = new Intent();
            //If its successful, set success.
            if (exception.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS) {
                intent.setAction(getSecondActionName());
                // The "ResultSet" key must match the one getResultCode reads.
                intent.putExtra("ResultSet", loadedDataSet);
                // The whole data set comes in one load, so paging always stops after the first
                // result.
                intent.putExtra("NoMoreData", true);
            } else {
                //Else we have an error so we propagate that.
                intent.setAction(getFirstActionName());
                // Failure carries only the exception; no result set is attached.
                intent.putExtra("com.solrovia.playfi.siriusxm.extra.exception", exception);
            }
            broadcastManager13.sendBroadcast(intent);
        }
    }

    /**
     * Each fragment is responsible for getting its own ShowDataSet.
     */
    protected abstract AODShowDataSet fetchShowDataSet()
            throws SiriusXMException;

    /**
     * SiriusXm Manager.
     */
    protected SiriusXmManager siriusXmManager;

    /**
     * AppSession.
     */
    private AppSession appManager;

    /**
     * Player.
     */
    protected PlayerManager player;

    /**
     * Local broadcast manager used to send and receive broadcasts.
     */
    private LocalBroadcastManager broadcastManager13;

    /**
     * Receives favorite removal and consumption icon updates.
     */
    private BroadcastReceiver updateReceiver;

    /**
     * Actions the update receiver listens for.
     */
    private IntentFilter updateFilter;

    /**
     * Resumed flag to check if fragment is active.
     */
    boolean isResumed;

    /**
     * Intents to send once the fragment resumes.
     */
    public ArrayList<Intent> pendingIntents = new ArrayList<>();

    /**
     * 'Today' label for the air date.
     */
    private String todayLabel;

    /**
     * 'Yesterday' label for the air date.
     */
    private String yesterdayLabel;

    /**
     * Builds the air date text of an episode: "Today", "Yesterday", the weekday within the last week, else the date as
     * formatted by TimeUtils.
     *
     * @return the air date text, or an empty string if the date is empty, in the future or can't be parsed.
     */
    private String formatAirDate(String airDate) {
        // Returns the empty string when the check below fails, when the date parses after today,
        // or when parsing throws.
        String airDateInfo = "";
        if (StringUtils.isNotBlank(airDate)) {
            try {
                // The pattern only covers the date part, so any text after "yyyy-MM-dd" is ignored
                // by the parse.
                SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Calendar calendar = Calendar.getInstance();
                Date inputDate = dateFormater.parse(airDate);
                // Formatting now and parsing it back drops the time of day, so every compare below
                // is a pure date compare.
                Date currentDate = dateFormater.parse(dateFormater.format(calendar.getTime()));

                if (inputDate.compareTo(currentDate) == 0) {
                    return todayLabel;
                } else if (inputDate.compareTo(currentDate) < 0) {
                    //Get the string for yesterday.
                    calendar.add(Calendar.DATE, -1);
                    // Same round trip as above, so yesterday is also midnight-based.
                    Date yesterdayDate = dateFormater.parse(dateFormater.format(calendar.getTime()));
                    if (inputDate.compareTo(yesterdayDate) == 0) {
                        return yesterdayLabel;
                    } else {
                        //Episodes older than a week show the date, the others the day of the week.
                        calendar.add(Calendar.DATE, -7);
                        Date oneWeekAgo = dateFormater.parse(dateFormater.format(calendar.getTime()));

                        // Strictly older than eight days back. An air date exactly eight days ago
                        // still gets its weekday name.
                        if (inputDate.compareTo(oneWeekAgo) < 0) {
                            return TimeUtils.formatDate(airDate);
                        }

                        dateFormater = new SimpleDateFormat("EEEE", Locale.getDefault());
                        // The weekday name follows the device locale and is upper-cased, e.g.
                        // "MONDAY".
                        airDateInfo = dateFormater.format(inputDate).toUpperCase(Locale.getDefault());
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return airDateInfo;
    }

    /**
     * Register the update receiver again after the fragment was stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (updateReceiver != null) {
            // Removing first keeps a single registration when createContentView already registered it.
            broadcastManager13.unregisterReceiver(updateReceiver);
            broadcastManager13.registerReceiver(updateReceiver, updateFilter);
        }
    }

    /**
     * Unregister the update receiver.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in createContentView. Without it, every new content view
        // would add another live receiver.
        broadcastManager13.unregisterReceiver(updateReceiver);
    }

    /**
     * Record activity resumed state.
     */
    @Override
    public void onPause() {
        super.onPause();

        // While this is false, callers may queue intents in pendingIntents instead of sending
        // them.
        isResumed = false;
    }

    /**
     * Record activity resumed state.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Set before flushing, so anything queued during the flush is sent right away rather than
        // stranded.
        isResumed = true;

        //Send any pending intents
        for (Intent intent : pendingIntents) {
            broadcastManager13.sendBroadcast(intent);
        }
        // Cleared after sending, so each queued intent goes out once.
        pendingIntents.clear();
    }

    /**
     * Returns the loaded data set.
     */
    @Override
    protected Object getSavedResult() {
        return getShowDataSet();
    }

    /**
     * Returns the data set stored in the view model.
     */
    protected AODShowDataSet getShowDataSet() {
        return ((BrowseViewModel) viewModel).aodShows;
    }

    @Override
    protected int getTitleResId() {
        // -1 means this fragment supplies no title resource of its own.
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM_Episodes;
    }

    /**
     * Return the ViewModel class to be used for persisting data between lifecycle events.
     */
    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return BrowseViewModel.class;
    }

    /**
     * Create background tasks to load in episodes.
     */
    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        // Offset and limit are ignored, since each task loads the full data set.
        return new EpisodeLoadTask(getBroadcastManager());
    }

    /**
     * Get base Fragment attached so we can get instances of player and siriusXm manager.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Initialize appropriate values.
        siriusXmManager = SiriusXmManager.getInstance();
        appManager = AppSession.getInstance();
        player = PlayerManager.getInstance();
        // Refreshed here so the task, receiver and playback calls all use the current manager.
        broadcastManager13 = getBroadcastManager();
        // Read once per attach, so formatAirDate always uses the current locale's strings.
        todayLabel = getString(R.string.AirDate_Today);
        yesterdayLabel = getString(R.string.AirDate_Yesterday);
    }

    /**
     * Reserved for setup upon view being created.
     */
    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedState) {
        View contentView = super.createContentView(context, container, savedState);

        //Actions that update the list.
        updateFilter = new IntentFilter();
        updateFilter.addAction("com.solrovia.playfi.siriusxm.remove_favorite_show_success");
        // This action string has a doubled dot; the matching sender must use the same exact text.
        updateFilter.addAction("com.solrovia.playfi..sdk.siriusxm.update_episode_consumption_icon");

        // Register for updates.
        updateReceiver = new ShowUpdateReceiver(this);
        // Registered on every content view creation and removed in onStop.
        broadcastManager13.registerReceiver(updateReceiver, updateFilter);

        return contentView;
    }

    /**
     * The given intent is sent as a load failure broadcast.
     */
    @Override
    protected void handleBroadcast(Intent intent) {
        // The caller's intent is changed in place; its extras are forwarded under the failure
        // action.
        intent.setAction("com.solrovia.playfi.siriusxm.on_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Opens the favorite dialog for the episode whose context button was clicked.
     */
    @Override
    protected void onItemContextClicked(View itemView, ListItem2 item, int itemPosition) {
        if (item.getData() instanceof EpisodeShowPair) {
            EpisodeShowPair episodeInfo = (EpisodeShowPair) item.getData();
            // The dialog type travels as an enum ordinal. Reordering FavoriteDialogType changes
            // which dialog the receiver opens.
            int popupMenuResource = isOnDemandOnly() ? FavoriteDialogType.REMOVE_FROM_FAVORITE.ordinal() :
                    FavoriteDialogType.CHANNEL_FAVORITE.ordinal();

            Intent marchingOrders = new Intent();
            marchingOrders.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
            marchingOrders.putExtra("com.solrovia.playfi.siriusxm.dialog_type", popupMenuResource);
            marchingOrders.putExtra("com.solrovia.playfi.siriusxm.extra.is_on_demand_episode", true);
            marchingOrders.putExtra("com.solrovia.playfi.siriusxm.show_episode_info", episodeInfo);

            getBroadcastManager().sendBroadcast(marchingOrders);
        }
    }

    /**
     * Open the now playing episode fragment to show the user the track that they have selected.
     */
    protected void openNowPlaying() {
        Intent nowPlayingIntent = new Intent();
        nowPlayingIntent.setAction("com.solrovia.playfi.siriusxm.now_playing_episode_fragment");
        getBroadcastManager().sendBroadcast(nowPlayingIntent);
    }

    /**
     * Returns whether the item's episode is the one currently playing.
     */
    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {
        // Items without an EpisodeShowPair, or without an episode, are never previewed as playing.
        if (item.getData() instanceof EpisodeShowPair) {
            EpisodeShowPair episodeShowPair = (EpisodeShowPair) item.getData();

            if (episodeShowPair.getEpisode() != null) {
                return SiriusXmPlaybackManager.getInstance().isCurrentlyPlaying(episodeShowPair.getEpisode());
            }
        }
        return false;
    }

    /**
     * When an item is clicked in the fragments list it must open now playing with the selected episode if the selected
     * episode is not currently playing.
     */
    @Override
    protected void onItemClick3(final AdapterView<?> parent,
                                final View view,
                                final int position,
                                final long id,
                                final ListItem2 item) {
        if (item != null) {
            if (item.getData() instanceof EpisodeShowPair) {
                EpisodeShowPair episodeShowPair = (EpisodeShowPair) item.getData();

                Episode episodeToPlay = episodeShowPair.getEpisode();

                if (episodeToPlay != null) {

                    if (SiriusXmPlaybackManager.getInstance()
                                               .isCurrentlyPlaying(episodeShowPair.getEpisode())) {
                        // Tapping the episode already playing only brings up now playing; it never
                        // restarts playback.
                        openNowPlaying();
                    } else {
                        MediaSourceType currentlyPlayingSource = player.getSourceKind(appManager.getCurrentZone());
                        // Both values are read for the current zone only.
                        boolean skippableSource = player.isPaused(appManager.getCurrentZone());

                        // While SiriusXM radio or an episode is playing and the playback manager is not ready,
                        // warn the user that the pause point will be lost instead of starting playback.
                        if (skippableSource && !SiriusXmPlaybackManager.getInstance()
                                                                       .isReady() &&
                                (currentlyPlayingSource == MediaSourceType.SIRIUSXM_RADIO || currentlyPlayingSource ==
                                        MediaSourceType.SIRIUSXM_EPISODE)) {
                            // Playback is not started here. The dialog gets the pair so the
                            // episode can still be played after confirmation.
                            showDialogForEpisode(episodeShowPair);
                            return;
                        }

                        Bundle metadata = new Bundle();
                        metadata.putSerializable("com.solrovia.playfi.siriusxm.episode", episodeToPlay);
                        // Playback progress is reported on the fragment's broadcast manager.
                        SiriusXmPlaybackManager.getInstance()
                                               .startPlayback(broadcastManager13,
                                                              metadata,
                                                              PlaybackReason.EPISODE);
                    }
                }
            }
        }
    }

    /**
     * Shows the dialog warning that the pause point will be lost.
     *
     * @param episodeShowPair This is the episode which user is clicked to play.
     */
    private void showDialogForEpisode(EpisodeShowPair episodeShowPair) {
        Intent dialogIntent = new Intent();
        dialogIntent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
        // The dialog type is sent as an ordinal, same as in onItemContextClicked.
        dialogIntent.putExtra("com.solrovia.playfi.siriusxm.dialog_type",
                              FavoriteDialogType.PAUSE_POINT_LOST.ordinal());
        dialogIntent.putExtra("com.solrovia.playfi.siriusxm.show_episode_info", episodeShowPair);

        getBroadcastManager().sendBroadcast(dialogIntent);
    }

    /**
     * Helper method that builds list items from the dataset of episodes.
     */
    @Override
    protected List<ListItem2> buildItems(Object savedResults) {
        // Always returns a list, empty when the result is not a data set or holds no shows.
        List<ListItem2> listData = new ArrayList<>();

        if (savedResults instanceof AODShowDataSet) {
            AODShowDataSet dataset = (AODShowDataSet) savedResults;
            if (dataset.getAodShows() != null) {
                for (AODShow aodShow : dataset.getAodShows()) {
                    // Null shows and shows without an episode array are skipped.
                    if (aodShow != null && aodShow.getEpisodes() != null) {
                        addEpisodes(aodShow, aodShow.getEpisodes(), listData);
                    }
                }
            }
        }

        return listData;
    }

    /**
     * Stores the loaded data set in the view model.
     */
    @Override
    protected int getResultCode(Intent intent) {
        ((BrowseViewModel) viewModel).aodShows = (AODShowDataSet) intent.getSerializableExtra(
                "ResultSet");
        // The data set is stored as a side effect; the code returned is always 0.
        return 0;
    }

    /**
     * Helper method to handle setup of list item. We are manipulating the text in the subtext to display times and the
     * variety in in the detail text.
     *
     * @param episodes
     * @param items
     */
    protected void addEpisodes(AODShow aodShow, Episode[] episodes, List<ListItem2> items) {

        // starting with the first episode from the collection let's assign data to list item.
        for (Episode episode : episodes) {

            // to prevent null pointer exception, we check for non-null values.
            if (episode != null) {
                // With no show, episodes keep their own title and channels.
                final Show show = aodShow != null ? aodShow.getShow() : null;

                //If we return show info with the episode data assign it here
                if (show != null) {
                    // This changes the episode object in the stored data set, so rebuilding the
                    // items applies the same value again.
                    episode.setShowTitle(show.getShowTitle());
                }

                //If we return show info with the episode data assign it here
                if (episode.getChannels() == null && show != null && show.getChannels() != null) {
                    // An episode's own channels are never replaced, only filled in when missing.
                    episode.setChannels(show.getChannels());
                }

                ListItem2 item;
                if (isEpisodeMode()) {
                    item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_INFO_PLAYICON_CONTEXT_MENU);
                } else {
                    item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_INFO_PLAYICON);
                }

                //If this is a special episode then we want to display our own special text here.
                if (episode.getSpecial()) {
                    // Priority: special episodes show the long description, on-demand views the
                    // medium title, others duration and air date.
                    item.setLabel(episode.getLongDescription());
                } else {
                    //In on demand mode we show the medium title if we are on the on demand views
                    if (isOnDemandOnly()) {
                        item.setLabel(episode.getMediumTitle());
                    } else {
                        //If its a regular episode then we need the duration and
                        //original air date for the detail text.
                        if (episode.getOriginalAirDate() != null && episode.getDuration() != null) {
                            // Without both an air date and a duration, no label is set.
                            long length = TimeUtils.parseDuration(episode.getDuration());

                            // For example, 5400 s gives hrs 1 and min 30, so "1hrs 30min". 2700 s
                            // gives "45min" and 7200 s gives "2h".
                            long hrs = length / 3600;
                            long min = length / 60 % 60;
                            String airDate =
                                    formatAirDate(episode.getOriginalAirDate()) + " ";
                            if (hrs == 0) {
                                airDate += min + "min";
                            } else if (min == 0) {
                                airDate += hrs + "h";
                            } else {
                                airDate += String.format(Locale.getDefault(),
                                                         "%1dhrs %2dmin",
                                                         hrs,
                                                         min);
                            }

                            item.setLabel(airDate);
                        }
                    }
                }

                // The cast selects the CharSequence overload of setTitle.
                item.setTitle((CharSequence) episode.getLongTitle());

                //Consumption meta data will occupy icons placed in the consumption icon.
                PlayedState state = siriusXmManager.getPlayedState(episode.getPercentConsumed());
                switch (state) {
                    case PARTIALLY_PLAYED:
                        item.setIcon(ContextCompat.getDrawable(getContext(),
                                                                                 R.drawable.sirius_consumption_meter_half_listened));
                        break;
                    case NEVER_PLAYED:
                        item.setIcon(ContextCompat.getDrawable(getContext(),
                                                                                 R.drawable.sirius_consumption_meter_half_unlistened));
                        break;
                    case FULLY_PLAYED:
                        // Fully played episodes get no consumption icon but an indent level of 4.
                        item.setIndentLevel(4);
                        break;
                }

                String expiryDateText = "";
                //Expiry information will occupy the top text or first line of the detail area.
                if (episode.getPublicationInfo() != null &&
                        episode.getPublicationInfo().getExpiryDate() != null) {
                    ArrayList<Object> expiryDateInfo = TimeUtils.getRemainingTimeInfo(episode.getPublicationInfo()
                                                                               .getExpiryDate(),
                                                                               System.currentTimeMillis());

                    // Index 0 of the result is read as days, index 2 as hours and index 3 as
                    // minutes.
                    int daysLeft = (int) Long.parseLong(expiryDateInfo.get(0).toString());

                    if (daysLeft > 30) {
                        // Over 30 days, the text shows "30+" but the plural form is still chosen
                        // by the real day count.
                        expiryDateText = getResources().getQuantityString(
                                R.plurals.SiriusXm_Episode_Expiry_Duration,
                                daysLeft,
                                "30+");
                    } else if (daysLeft > 0) {
                        expiryDateText = getResources().getQuantityString(
                                R.plurals.SiriusXm_Episode_Expiry_Duration,
                                daysLeft, daysLeft);
                    } else if (daysLeft < 1) {
                        // This branch covers zero or negative days. Hours are shown when positive,
                        // otherwise the remaining minutes.
                        int hoursLeft = (int) Long.parseLong(expiryDateInfo.get(2).toString());

                        if (hoursLeft > 0) {
                            expiryDateText = getResources().getQuantityString(
                                    R.plurals.SiriusXm_Episode_Expiry_Duration_Hrs,
                                    hoursLeft,
                                    hoursLeft);
                        } else {
                            int minsLeft = (int) Long.parseLong(expiryDateInfo.get(3).toString());
                            expiryDateText = String.format(getResources().getString(
                                                                   R.string.SiriusXm_Episode_Expiry_Duration_Mins),
                                                           String.valueOf(minsLeft));
                        }
                    }

                    /*Episodes expiring soon get red text, the others the title text color*/
                    item.setCollapsed(false,
                              episode.getExpiringSoon() ? ContextCompat.getColor(
                                      getActivity().getApplicationContext(),
                                      R.color.siriusxm_red)
                                      : ContextCompat
                                              .getColor(getActivity().getApplicationContext(),
                                                                    R.color.generic_noskin_textview_list_item_title_color));
                }

                // Episodes without expiry info get an empty info text. The color is only set when
                // expiry info exists.
                item.setContentDescription(expiryDateText.toUpperCase(Locale.getDefault()));

                EpisodeShowPair episodeShowPair = new EpisodeShowPair(episode, aodShow);
                // Click, context click and preview all depend on this pair being the item's data.
                item.setData(episodeShowPair);

                items.add(item);
            }
        }
    }

    /**
     * Stores the given data set in the view model.
     */
    protected void setShowDataSet(AODShowDataSet dataSet) {
        ((BrowseViewModel) viewModel).aodShows = dataSet;
    }

    @Override
    protected int getDefaultLimit() {
        // 0 as a limit; the load task ignores limits anyway.
        return 0;
    }

    /**
     * Create Empty view for the fragment if no data comes back on the results set.
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View retView =
                inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView text = (TextView) retView;
        // The inflated layout root must itself be a TextView for this cast to work.
        text.setText(getString(R.string.No_Content_Found));
        return retView;
    }

    /**
     * Nothing to restore.
     */
    @Override
    protected void restoreResults(Bundle savedState, String defContainerKey) {
    }

    /**
     * Nothing to save.
     */
    @Override
    protected void saveResults(Bundle outState, String defContainerKey) {

    }

    /**
     * Whether the list items get a context menu button.
     *
     * @return true to show list items with a context menu button.
     */
    protected boolean isEpisodeMode() {
        // Controls whether items use the context menu layout.
        return true;
    }

    /**
     * Whether items show the medium title and offer removal from favorites.
     */
    protected boolean isOnDemandOnly() {
        // Switches both the item label and the dialog type offered by the context button.
        return false;
    }
}
