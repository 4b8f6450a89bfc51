/*
 * Lists recommended channels and lets the user play one or open its favorite dialog. A
 * RecommendedChannelsLoadTask loads recommendations from the stored channel guid; getResultCode
 * keeps the result, and buildItems turns the channels of the first recommended entry into rows.
 * Each row's text is refined from per-channel metadata held in the BrowseViewModel, then from
 * SiriusXmManager's live track when that channel is playing. A RecommendedMetadataReceiver
 * installs new metadata and rebuilds the rows, or starts a metadata task, but only while isResumed
 * is set. Playback goes through SiriusXmPlaybackManager; now-playing and dialogs are requested by
 * broadcasts.
 */
package com.solrovia.playfi.siriusxm.featured;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.LiveType;
import com.solrovia.playfi.sdk.siriusxm.PlaybackReason;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelData;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Show;
import com.solrovia.playfi.siriusxm.SiriusXmPlaybackManager;
import com.solrovia.playfi.siriusxm.dialogs.SiriusXmFavoriteDialog.FavoriteDialogType;
import com.solrovia.playfi.siriusxm.aod.AbsRecommendedChannelsFragment;
import com.solrovia.playfi.siriusxm.preset.task.ChannelMetadataTask;
import com.solrovia.playfi.siriusxm.viewmodel.BrowseViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Fragment to display a list of recommended channels.
 */

public class RecommendedChannelsFragment  extends AbsRecommendedChannelsFragment {


    /**
     * A null value means no receiver is registered. onStart checks for this so that it does not
     * register again after onActivityCreated, and onStop resets it so the next onStart registers a
     * new receiver.
     */
    private BroadcastReceiver metadataReceiver;

    //References
    private AppSession systemManager;
    /**
     * Set in onAttach, so onItemClick3 depends on the fragment already being attached.
     */
    private PlayerManager playerManager;
    private SiriusXmManager siriusXm;

    private Timer refreshTimer;

    /**
     * Package-private so that RecommendedMetadataReceiver can call it on the get-channel-metadata
     * action; each call starts a new ChannelMetadataTask on the fragment's broadcast manager.
     */
    final void refreshMetadata(){
        new ChannelMetadataTask(getBroadcastManager(), "", false, false, true).execute();
    }

    /***
     * convenience method to trigger opening the now playing screen.
     */
    private void openNowPlaying(){
        Intent nowPlayingIntent = new Intent();
        // The intent carries no extras; whoever handles this action decides which channel to show.
        nowPlayingIntent.setAction("com.solrovia.playfi.siriusxm.now_playing_channel_fragment");
        getBroadcastManager().sendBroadcast(nowPlayingIntent);
    }

    // Metadata broadcasts are only handled while this flag is set
    boolean isResumed = false;

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared in onStop, not onPause, so broadcasts are still handled while the
        // fragment is paused but started.
        isResumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (metadataReceiver == null) {
            metadataReceiver = new RecommendedMetadataReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.solrovia.playfi.siriusxm.refresh_recommended_metadata_update_action");
            filter.addAction("RecommendedChannelsFragment.get_channel_metadata_action");
            getBroadcastManager().registerReceiver(metadataReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag first makes the receiver ignore broadcasts while teardown continues.
        isResumed = false;

        if (metadataReceiver != null) {
            getBroadcastManager().unregisterReceiver(metadataReceiver);
            metadataReceiver = null;
        }

        if (null != refreshTimer) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    protected ChannelDataSet getRecommendedDataSet() {
        // The cast requires the view model to be a BrowseViewModel. The set holds per-channel
        // metadata that buildListItem matches by channel id, not the recommendations themselves.
        return ((BrowseViewModel) viewModel).channels;
    }

    @Override
    protected boolean onItemPreview(ListItem2 clickedItem, int position) {
        return SiriusXmPlaybackManager.getInstance().isCurrentlyPlaying(clickedItem.getData());
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int offset, final int endOffset) {
        // FeaturedShowsFragment opens the shows tab when this guid is blank.
        String recommendedChannelsPath = SiriusXmManager.getInstance().getStoredGuid(AssetType.CHANNEL);
        return new RecommendedChannelsLoadTask(recommendedChannelsPath, AssetType.CHANNEL, getBroadcastManager(), getSecondActionName(), getFirstActionName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs before onStart, which then finds the receiver non-null and skips its own
        // registration.
        metadataReceiver = new RecommendedMetadataReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.siriusxm.refresh_recommended_metadata_update_action");
        filter.addAction("RecommendedChannelsFragment.get_channel_metadata_action");
        getBroadcastManager().registerReceiver(metadataReceiver, filter);
    }

    /**
     * Called by RecommendedMetadataReceiver just before it rebuilds the items, so the new metadata
     * is in place when buildListItem reads it.
     */
    protected void setChannelDataSet(ChannelDataSet result) {
        ((BrowseViewModel) viewModel).channels = result;
    }

    @Override
    protected View createEmptyView(final LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        // The cast relies on the root of generic_emptyview_text being a TextView.
        TextView textView = (TextView) view;
        textView.setText(getString(R.string.Recommended_Channels_Not_Available));
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        systemManager = AppSession.getInstance();
        playerManager = PlayerManager.getInstance();
        siriusXm = SiriusXmManager.getInstance();
    }

    @Override
    protected List<ListItem2> buildItems(Object result) {
        List<ListItem2> items = new ArrayList<>();
        // Check if data is available
        if (result instanceof RecommendedDataSet && ((RecommendedDataSet) result).getRecommendedData() != null
                && ((RecommendedDataSet) result).getRecommendedData().length > 0) {
            RecommendedDataSet dataSet = (RecommendedDataSet) result;
            if (dataSet.getRecommendedData()[0] != null && dataSet.getRecommendedData()[0].getChannels() != null
                    && dataSet.getRecommendedData()[0].getChannels().length > 0) {
                Channel[] channels = dataSet.getRecommendedData()[0].getChannels();
                for (Channel channel : channels) {
                    // Null entries in the channel array are skipped, not turned into rows.
                    if (channel != null) {
                        items.add(buildListItem(channel));
                    }
                }
            }
        }
        return items;

    }

    @Override
    protected int getResultCode(final Intent intent) {
        Serializable result = intent.getSerializableExtra("ResultSet");
        if (result instanceof RecommendedDataSet) {
            // Other payloads are ignored; the result code is 0 in every case.
            setRecommendedDataSet((RecommendedDataSet) result);
        }
        int resultCode = 0;
        return resultCode;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 clickedItem) {
        if (clickedItem.getData() instanceof Channel) {
            Channel channel = (Channel) clickedItem.getData();

            // Tapping the channel that is already playing opens now playing instead of restarting
            // it.
            if (SiriusXmPlaybackManager.getInstance().isCurrentlyPlaying(clickedItem.getData())) {
                openNowPlaying();
            } else {
                /***
                 * warn first if the current SiriusXM playback is at a pause point.
                 */
                MediaSourceType playingSourceType = playerManager.getSourceKind(systemManager.getCurrentZone());
                // The dialog is shown only when three things hold together: the playback manager
                // is not ready, the current zone is paused, and the zone's source is SiriusXM
                // radio or episode. In that case playback is not started here; the dialog receives
                // the channel.
                if(!SiriusXmPlaybackManager.getInstance().isReady() && playerManager.isPaused(systemManager.getCurrentZone()) &&
                        (playingSourceType == MediaSourceType.SIRIUSXM_RADIO || playingSourceType == MediaSourceType.SIRIUSXM_EPISODE)){

                    showPausePointLostDialog(channel);
                    return;
                }
                /***
                 * put the channel in a bundle and start playback.
                 */
                Bundle bundle = new Bundle();
                // This is the same extra key the dialog broadcasts use, so any receiver reads the
                // channel under one name.
                bundle.putSerializable("com.solrovia.playfi.siriusxm.channel_metadata", channel);

                // The playback manager receives the channel only through this bundle.
                SiriusXmPlaybackManager.getInstance().startPlayback(getBroadcastManager(), bundle, PlaybackReason.CHANNEL_BUFFER);
            }
        }
    }

    @Override
    protected void onItemContextClicked(final View button, final ListItem2 baseItem, final int position) {
        super.onItemContextClicked(button, baseItem, position);
        // A null item, or data other than a Channel, sends no dialog request.
        if(baseItem != null && baseItem.getData() instanceof Channel){
            Channel channel = (Channel) baseItem.getData();

            Intent dialogIntent = new Intent();
            dialogIntent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
            // The dialog type travels as an ordinal, so reordering FavoriteDialogType would change
            // which dialog opens.
            dialogIntent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", FavoriteDialogType.CHANNEL_FAVORITE.ordinal());
            dialogIntent.putExtra("com.solrovia.playfi.siriusxm.channel_metadata", channel);
            getBroadcastManager().sendBroadcast(dialogIntent);
        }
    }

    @Override
    protected String getFirstActionName() {
        // Both action names are passed to RecommendedChannelsLoadTask in createBackgroundTask,
        // with the second name given first.
        return "com.solrovia.playfi.siriusxm.recommended_channels_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.siriusxm.recommended_channels_success";
    }

    /**
     * helper method to display a pause point lost dialog for this instance of the recommended channels fragment
     */
    private void showPausePointLostDialog(final Channel channel){
        Intent dialogIntent = new Intent();
        dialogIntent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
        // This matches the favorite broadcast in onItemContextClicked except for the dialog type.
        dialogIntent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", FavoriteDialogType.PAUSE_POINT_LOST.ordinal());
        dialogIntent.putExtra("com.solrovia.playfi.siriusxm.channel_metadata", channel);
        getBroadcastManager().sendBroadcast(dialogIntent);
    }

    /**
     * Construct a ListItem based on a Channel.
     *
     * @param channel The Channel on which to base the ListItem.
     * @return A ListItem based on the Channel.
     */
    protected ListItem2 buildListItem(final Channel channel){

        // These defaults, the channel name and streaming name, remain unless metadata below
        // overrides them.
        String line1 = channel.getName();
        String line2 = channel.getStreamingName();
        String imageUrl = channel.getImageUrl();

        if (getRecommendedDataSet() != null && getRecommendedDataSet().getChannelsData() != null) {
            ChannelData[] channelDatas = getRecommendedDataSet().getChannelsData();
            for (ChannelData channelData : channelDatas) {
                // Every matching entry is applied, so a later match overwrites an earlier one. For
                // example, if metadata has artist A and a blank song, line1 becomes A and line2
                // keeps the streaming name.
                if (StringUtils.isNotBlank(channel.getChannelId()) && channel.getChannelId().equals(channelData.getChannelId())) {
                    //override line1 and line2 with the artist and song name respectively.
                    if (!StringUtils.isBlank(channelData.getArtistName())) {
                        line1 = channelData.getArtistName();
                    }
                    if (!StringUtils.isBlank(channelData.getSongName())) {
                        line2 = channelData.getSongName();
                    }

                    // Update the channel being filled in with the current show
                    Show currentShow = channelData.getCurrentlyPlayingShow();
                    if (currentShow != null && StringUtils.isNotBlank(currentShow.getGuid())) {
                        // This changes the Channel object itself, so the current show goes with it
                        // into playback bundles and dialogs.
                        channel.setShow(currentShow);
                    }
                }
            }
        }

        // Use the live metadata when this channel is the one currently playing
        SiriusXmManager siriusXmManager = SiriusXmManager.getInstance();
        PlayerManager playerFacade = PlayerManager.getInstance();
        AppSession systemManager = AppSession.getInstance();
        // Live data is considered only when there is current content, the current zone is playing
        // or paused, and the source is SiriusXM radio; the cast below relies on radio content
        // being a Channel.
        if ((siriusXmManager.getCurrentContent() != null) && (playerFacade.isPlaying(systemManager.getCurrentZone()) || playerFacade.isPaused(systemManager.getCurrentZone()))
                && (playerFacade.getSourceKind(systemManager.getCurrentZone()) == MediaSourceType.SIRIUSXM_RADIO)) {
            Channel rawChannel = (Channel)siriusXmManager.getCurrentContent();
            boolean isCurrentChannel = channel.getChannelId().equalsIgnoreCase(rawChannel.getChannelId());
            // Artist and title replace the metadata text only for the same channel (id compared
            // without case), with LIVE type and both strings non-blank.
            if ((isCurrentChannel && (siriusXmManager.getLiveType() == LiveType.LIVE) && (siriusXmManager.getArtistName() != null)
                    && !StringUtils.isBlank(siriusXmManager.getArtistName()) && (siriusXmManager.getTrackTitle() != null) && !StringUtils.isBlank(siriusXmManager.getTrackTitle()))) {
                line1 = siriusXmManager.getArtistName();
                line2 = siriusXmManager.getTrackTitle();
            }
        }


        // The image URL goes in the tag and the Channel in the data, which the click and context
        // handlers read back.
        ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
        item.setTitle((CharSequence) line1);
        item.setLabel(line2);
        item.setTag(imageUrl);
        item.setGravity(-1);
        item.setData(channel);

        return item;
    }
}
