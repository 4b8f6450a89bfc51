/*
 * Shows a SiriusXM channel list built from the first category that a subclass's fetchCategoryData
 * returns, and keeps each row's artist and song text current. A ChannelLoadTask fetches the data
 * off the main thread and broadcasts either the result set or the exception. On success it also
 * starts a Timer that broadcasts a metadata request at the manager's update frequency. Those ticks
 * and external metadata updates reach a receiver registered in onStart and unregistered in onStop.
 * Clicks send playback, now-playing or dialog broadcasts rather than acting directly, and
 * categories and channel metadata are kept on a BrowseViewModel.
 */
package com.solrovia.playfi.siriusxm.aod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.LiveType;
import com.solrovia.playfi.sdk.siriusxm.PlaybackReason;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmStatus;
import com.solrovia.playfi.sdk.siriusxm.models.Category;
import com.solrovia.playfi.sdk.siriusxm.models.CategoryDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelData;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Show;
import com.solrovia.playfi.siriusxm.SiriusXmPlaybackManager;
import com.solrovia.playfi.siriusxm.dialogs.SiriusXmFavoriteDialog;
import com.solrovia.playfi.siriusxm.viewmodel.BrowseViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbsChannelsFragment extends ItemListFragment {

    /**
     * Singletons assigned in onAttach, so they are set before any list building or click handling
     * uses them.
     */
    protected SiriusXmManager siriusXmManager;
    protected PlayerManager playerManager;
    protected AppSession sessionManager;
    /**
     * Non-null only while periodic metadata requests are scheduled; saveResults reads it to decide
     * whether the timer must be restarted after a restore.
     */
    private Timer refreshTimer;
    private BroadcastReceiver metadataReceiver;
    /**
     * Package-visible flag that is true from onResume until onStop.
     */
    boolean isResumed;

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int i, int i2) {
        // Both index arguments are ignored; every load fetches the whole category set through
        // ChannelLoadTask.
        return new ChannelLoadTask(getBroadcastManager());
    }

    protected abstract void onContentRefresh();

    @Override
    public String getLogTag() {
        return "SiriusXmAbsChannelsFragment";
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return BrowseViewModel.class;
    }

    @Override
    protected void saveResults(Bundle bundle, String s) {
        // A running timer is recorded in the bundle and then cancelled, so no ticks fire while the
        // fragment is saved; restoreResults restarts it from that flag.
        if (refreshTimer != null) {
            bundle.putBoolean("com.solrovia.playfi.siriusxm.extra.is_timer_running", true);
            stopMetadataRefresh();
        }
    }

    @Override
    protected void restoreResults(Bundle bundle, String s) {
        // getBoolean returns false when the key is absent, so a bundle saved without a running
        // timer starts nothing.
        if (bundle.getBoolean("com.solrovia.playfi.siriusxm.extra.is_timer_running")) {
            startMetadataRefresh();
        }
    }

    @Override
    protected Object getSavedResult() {
        // The categories are placed on the view model by getResultCode when a load result arrives.
        return ((BrowseViewModel) viewModel).categories;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getDefaultLimit() {
        return 0;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    protected int getItemStyleFlags() {
        // Passed straight to ListItem2.setGravity for every channel row; subclasses can override
        // it to change row styling.
        return -1;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    protected abstract CategoryDataSet fetchCategoryData() throws SiriusXMException;

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isResumed = false;
        // Unregisters the receiver that onStart registered, so no metadata broadcasts reach a
        // stopped fragment.
        getBroadcastManager().unregisterReceiver(metadataReceiver);
    }

    @Override
    protected void onItemContextClicked(View view, ListItem2 item, int position) {
        super.onItemContextClicked(view, item, position);
        if (item != null && item.getData() instanceof Channel) {
            int dialogType;
            Channel channel = (Channel) item.getData();
            // Favourite lists offer removal while other lists offer adding; the enum ordinal is
            // sent as an int, so the dialog side must read it with the same enum order.
            if (isFavoriteList()) {
                dialogType = SiriusXmFavoriteDialog.FavoriteDialogType.REMOVE_FROM_FAVORITE.ordinal();
            } else {
                dialogType = SiriusXmFavoriteDialog.FavoriteDialogType.CHANNEL_FAVORITE.ordinal();
            }

            // The favourite dialog is requested by local broadcast, carrying the channel so the
            // dialog knows which one to act on.
            final Intent favoriteIntent = new Intent();
            favoriteIntent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
            favoriteIntent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", dialogType);
            favoriteIntent.putExtra("com.solrovia.playfi.siriusxm.channel_metadata", channel);
            getBroadcastManager().sendBroadcast(favoriteIntent);
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> adapterView, View view, int i, long l, ListItem2 inputItem) {
        if (inputItem.getData() instanceof Channel) {
            Channel channel = (Channel) inputItem.getData();

            // Tapping the channel that is already playing opens the now-playing screen instead of
            // restarting it.
            if (SiriusXmPlaybackManager.getInstance().isCurrentlyPlaying(inputItem.getData())) {
                showNowPlayingChannel();
            } else {
                MediaSourceType mediaType = playerManager.getSourceKind(sessionManager.getCurrentZone());

                // Show the pause point lost dialog if SiriusXM playback is paused and the playback manager is not ready
                if (!SiriusXmPlaybackManager.getInstance().isReady() && playerManager.isPaused(sessionManager.getCurrentZone()) &&
                        (mediaType == MediaSourceType.SIRIUSXM_RADIO || mediaType == MediaSourceType.SIRIUSXM_EPISODE)) {
                    showPausePointLostDialog(channel);
                } else {
                    // Otherwise the channel is handed to the playback manager in a bundle with
                    // CHANNEL_BUFFER as the reason. For example, a zone paused on a SiriusXM
                    // episode while the playback manager is ready skips the dialog and lands here.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("com.solrovia.playfi.siriusxm.channel_metadata", channel);

                    SiriusXmPlaybackManager.getInstance().startPlayback(getBroadcastManager(), bundle, PlaybackReason.CHANNEL_BUFFER);
                }
            }
        }
    }

    @Override
    protected boolean onItemPreview(ListItem2 inputItem, int itemIndex) {
        // A row is previewed as playing only when it holds the content the playback manager
        // reports as current.
        return SiriusXmPlaybackManager.getInstance().isCurrentlyPlaying(inputItem.getData());
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // The same intent object is reused: its action is overwritten with the load-failure action
        // and it is rebroadcast with all its extras.
        intent.setAction("com.solrovia.playfi.siriusxm.on_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected List<ListItem2> buildItems(Object data) {
        List<ListItem2> itemList = new ArrayList<>();
        if (data instanceof CategoryDataSet) {
            CategoryDataSet resultSet = (CategoryDataSet) data;

            Channel[] channels;
            // Only the first category's channels become rows; other categories in the set are
            // ignored and null channel entries are skipped. A null category array or a null first
            // category yields an empty list.
            if (resultSet.getCategories() != null && resultSet.getCategories()[0] != null && resultSet.getCategories()[0].getChannelInfoDataSet() != null) {
                channels = resultSet.getCategories()[0].getChannelInfoDataSet().getChannels();
                for (Channel channel : channels) {
                    if (channel != null) {
                        itemList.add(buildChannelItem(channel));
                    }
                }
            }
        }
        return itemList;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        // The inflated layout's root is itself the TextView, so this cast holds only while that
        // layout keeps a TextView root.
        TextView emptyView = (TextView) root;
        emptyView.setText(getString(R.string.No_Content_Found));
        return root;
    }

    private void showNowPlayingChannel() {
        final Intent resultIntent = new Intent();
        resultIntent.setAction("com.solrovia.playfi.siriusxm.now_playing_channel_fragment");
        getBroadcastManager().sendBroadcast(resultIntent);
    }

    private void startMetadataRefresh() {
        refreshTimer = new Timer();
        // The first request fires one second after start, then repeats at the manager's update
        // frequency on the Timer's own thread.
        refreshTimer.scheduleAtFixedRate(new MetadataRefreshTask(getBroadcastManager()), 1000, siriusXmManager.getUpdateFrequencyMillis());
    }

    public void stopMetadataRefresh() {
        // Does nothing when no timer is scheduled, so it can be called more than once.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    protected boolean isFavoriteList() {
        // Subclasses showing favourites override this to switch the context menu to removal.
        return false;
    }

    /**
     * Static so the Timer thread holds only the broadcast manager, not the fragment; each tick
     * just broadcasts the request, and LocalBroadcastManager delivers it to receivers on the main
     * thread.
     */
    private static class MetadataRefreshTask extends TimerTask {
        private LocalBroadcastManager listener;

        MetadataRefreshTask(LocalBroadcastManager listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            final Intent refreshIntent = new Intent();
            refreshIntent.setAction("AbsChannelFragment.get_channel_metadata_action");
            listener.sendBroadcast(refreshIntent);
        }
    }

    /**
     * doInBackground always returns an exception object, so success is marked by the
     * PLAYFI_SIRIUSXM_SUCCESS status rather than by null.
     */
    private class ChannelLoadTask extends BackgroundTask<Void, Void, SiriusXMException> {
        private final LocalBroadcastManager resultListener;
        /**
         * Written on the background thread in doInBackground and read in onPostExecute on the main
         * thread; it stays null when fetching throws.
         */
        private CategoryDataSet loadedResult;

        public ChannelLoadTask(LocalBroadcastManager resultListener) {
            this.resultListener = resultListener;
        }

        @Override
        protected SiriusXMException doInBackground(Void... params) {

            try {
                loadedResult = fetchCategoryData();
            } catch (SiriusXMException siriusXMException) {
                return siriusXMException;
            }

            return new SiriusXMException(SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS);
        }

        @Override
        protected void onPostExecute(SiriusXMException result) {
            Intent intent = new Intent();
            // On success the result set goes out on the second action with NoMoreData set, and
            // periodic metadata refresh starts; on failure the exception goes out on the first
            // action and no timer starts.
            if (result.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS) {
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", loadedResult);
                intent.putExtra("NoMoreData", true);
                startMetadataRefresh();
            } else {
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.siriusxm.extra.exception", result);
            }

            resultListener.sendBroadcast(intent);
        }

        @Override
        protected int getPriority() {
            return 3;
        }
    }

    protected ListItem2 buildChannelItem(Channel channel) {

        ListItem2 result;

        // Defaults come from the channel itself; the ChannelData loop and then the live-playback
        // check below can replace them, the later one winning.
        String channelTitle = channel.getName();
        String channelSubTitle = channel.getStreamingName();
        String channelImage = channel.getImageUrl();

        if (getChannelDataSet() != null && getChannelDataSet().getChannelsData() != null) {
            for (ChannelData channelData : getChannelDataSet().getChannelsData()) {
                // Every ChannelData entry is checked, so if several share the channel id the last
                // one with non-blank fields wins. Blank fields keep the earlier value: artist "A"
                // with a blank song gives title "A" and the streaming name as subtitle.
                if (StringUtils.isNotBlank(channel.getChannelId())) {
                    if (channel.getChannelId().equals(channelData.getChannelId())) {
                        if (StringUtils.isNotBlank(channelData.getArtistName())) {
                            channelTitle = channelData.getArtistName();
                        }

                        if (StringUtils.isNotBlank(channelData.getSongName())) {
                            channelSubTitle = channelData.getSongName();
                        }

                        Show currentlyPlayingShow = channelData.getCurrentlyPlayingShow();
                        if (currentlyPlayingShow != null && StringUtils.isNotBlank(currentlyPlayingShow.getGuid())) {
                            // Only a show with a non-blank guid is attached, and it changes the
                            // Channel object that becomes this row's data.
                            channel.setShow(currentlyPlayingShow);
                        }
                    }
                }
            }
        }

        result = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
        result.setTag(channelImage);
        result.setGravity(getItemStyleFlags());

        // Live metadata from the manager overrides everything when the zone is playing or paused
        // on SiriusXM radio, this row's id matches the current channel ignoring case, the content
        // is live, and both artist and track title are non-blank.
        if (siriusXmManager.getCurrentContent() != null &&
                (playerManager.isPlaying(sessionManager.getCurrentZone()) || playerManager.isPaused(sessionManager.getCurrentZone())) &&
                playerManager.getSourceKind(sessionManager.getCurrentZone()) == MediaSourceType.SIRIUSXM_RADIO) {
            Channel currentlyPlayingChannel = (Channel) siriusXmManager.getCurrentContent();
            if (channel.getChannelId() != null && channel.getChannelId().equalsIgnoreCase(currentlyPlayingChannel.getChannelId()) &&
                    siriusXmManager.getLiveType() == LiveType.LIVE &&
                    siriusXmManager.getArtistName() != null && !StringUtils.isBlank(siriusXmManager.getArtistName()) &&
                    siriusXmManager.getTrackTitle() != null && !StringUtils.isBlank(siriusXmManager.getTrackTitle())) {
                channelTitle = siriusXmManager.getArtistName();
                channelSubTitle = siriusXmManager.getTrackTitle();
            }
        }

        result.setTitle((CharSequence) channelTitle);
        result.setLabel(channelSubTitle);
        result.setData(channel);

        return result;
    }

    protected ChannelDataSet getChannelDataSet() {
        // Channel metadata lives on the view model, so it is kept across fragment recreation and
        // is replaced through setChannelDataSet.
        return ((BrowseViewModel) viewModel).channels;
    }

    public void setChannelDataSet(ChannelDataSet channels) {
        ((BrowseViewModel) viewModel).channels = channels;
    }

    /**
     * Both the external metadata update and this fragment's own timer tick reach MetadataReceiver
     * through the one registration made in onStart.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, before onStart first registers it, so onStart and onStop register and
        // unregister the same instance each time.
        metadataReceiver = new MetadataReceiver(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.siriusxm.refresh_metadata_update_action");
        filter.addAction("AbsChannelFragment.get_channel_metadata_action");
        getBroadcastManager().registerReceiver(metadataReceiver, filter);
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Stores the received CategoryDataSet on the view model and reports its category count,
        // zero when the extra is of another type or the categories array is null.
        if (intent.getSerializableExtra("ResultSet") instanceof CategoryDataSet) {
            ((BrowseViewModel) viewModel).categories = (CategoryDataSet) intent.getSerializableExtra("ResultSet");
            Category[] categories = ((BrowseViewModel) viewModel).categories.getCategories();
            return categories == null ? 0 : categories.length;
        }
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        sessionManager = AppSession.getInstance();
        playerManager = PlayerManager.getInstance();
        siriusXmManager = SiriusXmManager.getInstance();
    }

    private void showPausePointLostDialog(Channel channel) {
        // Reuses the context menu's dialog broadcast with the PAUSE_POINT_LOST type and the tapped
        // channel attached.
        final Intent notificationIntent = new Intent();
        notificationIntent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
        notificationIntent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", SiriusXmFavoriteDialog.FavoriteDialogType.PAUSE_POINT_LOST.ordinal());
        notificationIntent.putExtra("com.solrovia.playfi.siriusxm.channel_metadata", channel);
        getBroadcastManager().sendBroadcast(notificationIntent);
    }

}
