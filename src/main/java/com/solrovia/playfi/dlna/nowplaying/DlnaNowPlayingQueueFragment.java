/*
 * Shows the DLNA play queue as a drag-sortable list under a header describing the current item,
 * and keeps that list in step with the player. Loading runs off the UI thread in LoadQueueTask,
 * which reads the whole queue from DlnaFacade and broadcasts it. getResultCode folds each
 * delivered batch into the shared queueItems array, and buildItems turns it into rows whose list
 * positions double as queue indices. Tapping a row starts playback from that index, or goes back
 * if the track is already playing. Removals run in RemoveTrackTask, whose broadcast reaches the
 * QueueUpdateReceiver registered in createContentView. The singleton fields are set in onAttach,
 * so everything that reads them depends on attachment happening first.
 */
package com.solrovia.playfi.dlna.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.mobeta.android.dslv.DragSortListView;
import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.dlna.ui.DLNASingleton;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.dlna.DlnaErrorCode;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DlnaNowPlayingQueueFragment extends ItemListFragment implements PlaybackMetadataListener {

    /**
     * Page size reported by getDefaultLimit; createBackgroundTask ignores offset and limit, so the
     * whole queue arrives in one batch regardless of this value.
     */
    private static final int DEFAULT_LIMIT = 100;

    /**
     * Set in onAttach along with playerManager and deviceManager; the header getters and click
     * handling dereference these without null checks.
     */
    DlnaFacade dlnaManager;

    /**
     * Queue snapshot in play order, so index i is the queue position passed to startPlayback. It
     * is appended to by getResultCode and replaced outright by loadQueue and restoreResults.
     */
    ItemId[] queueItems;

    PlayerManager playerManager;

    AppSession deviceManager;

    protected CoordinatorLayout coordinatorLayout;

    private BroadcastReceiver queueReceiver;

    private AlertDialog clearQueueDialog;

    /**
     * Keeps the shuffle header row from being added more than once across repeated buildItems
     * calls; nothing resets it.
     */
    private boolean headerShown;

    /**
     * Drop and remove listeners keep a reference to this fragment; onDestroyView detaches them
     * from the list.
     */
    private DragSortListView.DropListener dropListener = new QueueDropListener(this);

    private DragSortListView.RemoveListener removeListener = new QueueRemoveListener(this);

    @Override
    protected int getLayoutId2() {
        return R.layout.generic_loading_dragsort_remove_list;
    }

    @Override
    public String getLogTag() {
        return "DlnaNowPlayingQueueFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Dlna;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dlnaManager = DlnaFacade.getInstance();
        deviceManager = AppSession.getInstance();
        playerManager = PlayerManager.getInstance();
    }

    @Override
    protected String getHeaderLine1() {
        // The header line getters assume a current item exists; isHeaderVisible reports exactly
        // that condition.
        return dlnaManager.getCurrentItemId().getTitleName();
    }

    @Override
    protected String getHeaderLine2() {
        return dlnaManager.getCurrentItemId().getArtist();
    }

    @Override
    protected String getHeaderLine3() {
        return dlnaManager.getCurrentItemId().getAlbum();
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return this.getString(R.string.Queue);
    }

    @Override
    protected String getHeaderArtUrl() {
        return dlnaManager.getCurrentItemId().getAlbumArtUri();
    }

    @Override
    protected String getHeaderBackgroundUrl() {
        return dlnaManager.getCurrentItemId().getAlbumArtUri();
    }

    @Override
    protected boolean isHeaderVisible() {
        return dlnaManager.getCurrentItemId() != null;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected boolean shouldShowHeaderArt() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.dlna.now_playing_queue_tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        // LoadQueueTask broadcasts this success action with the loaded array; its failure path
        // uses the pop action instead.
        return "com.solrovia.playfi.dlna.now_playing_queue_tracks_success";
    }

    @Override
    protected int getDefaultLimit() {
        return DEFAULT_LIMIT;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        // The task reads the full queue, so offset and limit are not passed on.
        return new LoadQueueTask(getSecondActionName(), getBroadcastManager());
    }

    @Override
    protected Object getSavedResult() {
        return queueItems;
    }

    @Override
    protected void restoreResults(Bundle savedState, String keyPrefix) {
        // Restores the array saved by saveResults under the same key, then reopens the clear-queue
        // dialog if it was showing when state was saved.
        queueItems = (ItemId[]) savedState.getSerializable(keyPrefix);

        if (savedState.getBoolean("clear_queue_dialog_showing", false)) {
            showClearQueueDialog();
        }
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Appends the delivered batch to any existing items and returns the batch size. For
        // example, 3 held items plus a 2-item batch leave 5 in queueItems and return 2; a missing
        // extra returns 0.
        ItemId[] newItems = (ItemId[]) intent.getSerializableExtra("ResultSet");

        if (queueItems != null) {
            queueItems = (ItemId[]) org.apache.commons.lang3.ArrayUtils.addAll(queueItems, newItems);
        }
        else {
            queueItems = newItems;
        }

        return newItems != null ? newItems.length : 0;
    }

    @Override
    protected void saveResults(Bundle outState, String keyPrefix) {
        outState.putSerializable(keyPrefix, queueItems);

        // The dialog flag is only written once the dialog has been created; restoreResults treats
        // an absent flag as false.
        if (clearQueueDialog != null) {
            outState.putBoolean("clear_queue_dialog_showing", clearQueueDialog.isShowing());
        }
    }

    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {
        // A row previews as active only when isItemPlaying matches both its stream and its index.
        return isItemPlaying((ItemId) item.getData(), position);
    }

    @Override
    protected List<ListItem2> buildItems(Object itemsObj) {
        ArrayList<ListItem2> items = new ArrayList<>();
        if (itemsObj != null) {
            ItemId[] queueItems = (ItemId[]) itemsObj;

            int count = queueItems != null ? queueItems.length : 0;

            // isShuffleEnabled returns false, so no header row is added. This keeps each row's
            // list position equal to its index in queueItems, which playTrack relies on.
            if (!headerShown && count > 0 && isShuffleEnabled()) {
                // Queue data has arrived, add Shuffle option
                ListItem2 shuffle = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                shuffle.setTitle((CharSequence) getResources().getString(getShuffleTitleRes()).toUpperCase(Locale.getDefault()));
                items.add(shuffle);
                headerShown = true;
            }

            String title;

            for (int i = 0; i < count; i++) {
                // A missing title shows as an empty string rather than failing in setTitle.
                title = queueItems[i].getTitleName() != null ? queueItems[i].getTitleName() : "";

                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_DRAG);
                // The tag carries the album-art URI for this row.
                item.setTag(queueItems[i].getAlbumArtUri());
                item.setTitle((CharSequence) title);

                String album = queueItems[i].getAlbum();
                String artist = queueItems[i].getArtist();

                boolean emptyAlbum = TextUtils.isEmpty(album);
                boolean emptyArtist = TextUtils.isEmpty(artist);

                // Builds the subtitle from whichever parts are present: album "Blue" and artist
                // "Ann" give "Blue / Ann", only "Ann" gives "Ann", and neither gives an empty
                // label.
                if(!emptyAlbum && !emptyArtist) {
                    item.setLabel(album + " / " + artist);
                } else if (!emptyAlbum) {
                    item.setLabel(album);
                } else if (!emptyArtist) {
                    item.setLabel(artist);
                } else {
                    item.setLabel("");
                }

                // The ItemId stored here is what click, preview and playback read back from the
                // row.
                item.setData(queueItems[i]);
                items.add(item);
            }
        }

        return items;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_Songs_Found);
        return emptyView;
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedState) {
        View view = super.createContentView(context, container, savedState);

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);

        // The cast requires the layout from getLayoutId2 to provide a DragSortListView as the
        // list.
        DragSortListView listView = (DragSortListView) getListView();
        listView.setMaxScrollSpeed(2.0f);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);

        IntentFilter queueFilter = new IntentFilter();

        // Receives the loaded and removed broadcasts; onDestroyView unregisters the receiver, so
        // it lives exactly as long as this view.
        queueFilter.addAction("com.solrovia.playfi.sdk.dlna.now_playing_queue_tracks_loaded");
        queueFilter.addAction("com.solrovia.playfi.sdk.dlna.now_playing_queue_tracks_removed");

        queueReceiver = new QueueUpdateReceiver(this);
        getBroadcastManager().registerReceiver(queueReceiver, queueFilter);

        return view;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Rows without a stream URL cannot be played, so a tap on them is ignored.
        if (item.getData() instanceof ItemId &&
                ((ItemId) item.getData()).getStreamUrl() != null) {
            playTrack(position, item);
        }
    }

    protected void playTrack(int position, ListItem2 item) {
        PlayerManager playerManager = PlayerManager.getInstance();

        ItemId itemId = (ItemId) item.getData();

        boolean selectingAlreadyPlayingTrack = false;

        // The tapped track counts as already selected only if the current zone is playing or
        // paused, its source is DLNA, and the current DLNA item has the same item ID.
        if (        (playerManager.isPlaying(deviceManager.getCurrentZone()) || playerManager.isPaused(deviceManager.getCurrentZone()))  &&
                    playerManager.getSourceKind(deviceManager.getCurrentZone()) == MediaSourceType.DLNA_MEDIA &&
                    dlnaManager.getCurrentItemId() != null &&
                    dlnaManager.getCurrentItemId().getItemId().equals(itemId.getItemId())) {

            selectingAlreadyPlayingTrack = true;
        }

        Logger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);

        if (!selectingAlreadyPlayingTrack) {
            // Restarts playback from the tapped position using the whole queue snapshot.
            DLNASingleton.getInstance().startPlayback(getBroadcastManager(), queueItems, position, -1, null, true, false, false);
        } else {
            // Re-selecting the current track does not restart it; the screen closes instead.
            goBack();
        }
    }

    private void goBack() {
        getActivity().onBackPressed();
    }

    /**
     * Reads the queue synchronously on the calling thread and rebuilds the rows without going
     * through LoadQueueTask.
     */
    final void loadQueue() {
        List<ItemId> localQueueItems = dlnaManager.getPlayQueue();

        queueItems = localQueueItems.toArray(new ItemId[localQueueItems.size()]);

        setItems(buildItems(queueItems));
    }

    boolean isItemPlaying(ItemId item, int position) {
        boolean playing = false;

        // This check is stricter than the one in playTrack: the song URI must match the item's
        // stream URL, ignoring case, and the current index must equal the row position. If the
        // same track sits at positions 2 and 5 and the index is 5, only row 5 is reported as
        // playing.
        if ((playerManager.isPaused(deviceManager.getCurrentZone()) || playerManager.isPlaying(deviceManager.getCurrentZone())) && playerManager.getSourceKind(deviceManager.getCurrentZone()) == MediaSourceType.DLNA_MEDIA &&
                dlnaManager.getCurrentItemId() != null) {

            SongMetadata metadata = playerManager.getPlayableSong(deviceManager.getCurrentZone());

            if (metadata != null && item.getStreamUrl() != null && metadata.getSongURI() != null &&
                    metadata.getSongURI().equalsIgnoreCase(item.getStreamUrl()) &&
                    dlnaManager.getCurrentIndex() == position) {
                playing = true;
            }
        }

        return playing;
    }

    /**
     * Static, with only the action and broadcast manager as state, so it holds no reference to the
     * fragment; results reach the fragment only by broadcast.
     */
    private static class LoadQueueTask extends PriorityTask<Void, Void, DlnaErrorCode> {

        private ItemId[] queueItems;

        private final String action;

        private final LocalBroadcastManager broadcastManager;

        LoadQueueTask(String action, LocalBroadcastManager broadcastManager) {
            this.action = action;
            this.broadcastManager = broadcastManager;
        }

        @Override
        protected DlnaErrorCode doInBackground(Void... params) {
            // As written, the error code stays SUCCESS whatever the queue contains.
            DlnaErrorCode errorCode = DlnaErrorCode.SUCCESS;

            List<ItemId> localQueueItems = DlnaFacade.getInstance().getPlayQueue();

            queueItems = localQueueItems.toArray(new ItemId[localQueueItems.size()]);

            return errorCode;
        }

        @Override
        protected void onPostExecute(DlnaErrorCode dlnaErrorCode) {
            Intent intent = new Intent();

            if (dlnaErrorCode == DlnaErrorCode.SUCCESS && queueItems != null) {
                intent.setAction(action);
                intent.putExtra("ResultSet", queueItems);
                // NoMoreData is set because the whole queue is delivered in this single batch.
                intent.putExtra("NoMoreData", true);
            } else {
                // Any other outcome broadcasts the pop action instead of a result set.
                intent.setAction("com.solrovia.playfi.dlna.pop_now_playing_queue_fragment");
            }

            broadcastManager.sendBroadcast(intent);
        }
    }

    private boolean isShuffleEnabled() {
        return false;
    }

    private int getShuffleTitleRes() {
        return R.string.Shuffle;
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // Shows fixed load-failure text for any broadcast routed here.
        Toast.makeText(getThemedContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void prepareAdapterData() {
        final ListView currentList = getListView();

        //noinspection Convert2Lambda
        currentList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentList.getAdapter().getCount() > 0) {
                    currentList.setSelection(currentList.getAdapter().getCount() - 1);
                }
            }
        }, 300);
    }

    @Override
    protected void onReloadStarted() {
        // A reload request closes the screen rather than reloading the list in place.
        goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be invoked and the clear-queue action
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (clearQueueDialog != null) {
            clearQueueDialog.dismiss();
            clearQueueDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume for the zone that is current at each call.
        playerManager.removeStatusListener(this, deviceManager.getCurrentZone());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for metadata callbacks on the zone that is current at resume time.
        playerManager.addStatusListener(this, deviceManager.getCurrentZone());
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered and the drag listeners are cleared before the base class
        // tears down the view, so no callback reaches a fragment without a view.
        getBroadcastManager().unregisterReceiver(queueReceiver);

        if (getListView() != null) {
            DragSortListView listView = (DragSortListView) getListView();

            listView.setDropListener(null);
            listView.setRemoveListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onMetadataChanged(ZoneId zoneId, MediaSourceType mediaSourceType, PlayerEvent playerEvent) {
        try {
            // The zone is compared by reference. A DLNA play start in the current zone refreshes
            // both the list and the header, while end of track refreshes the list for any zone or
            // source.
            if (zoneId == deviceManager.getCurrentZone() && mediaSourceType == MediaSourceType.DLNA_MEDIA && playerEvent == PlayerEvent.PLAY_STARTED) {
                refresh(false);
                reinitializeHeader();
            } else if (playerEvent == PlayerEvent.END_OF_TRACK) {
                refresh(false);
            }
        } catch(Exception e) {
            // Exceptions are printed and swallowed, so a refresh failure does not propagate into
            // the player's callback.
            e.printStackTrace();
        }
    }

    void showRemovedSnackbar(final ItemId itemId, int position) {

        // getString and the snackbar need an attached fragment, so nothing is shown once it is
        // detached.
        if (isAdded()) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, String.format(getString(R.string.Item_Removed), itemId.getTitleName()), Snackbar.LENGTH_LONG);

            snackbar.setActionTextColor(Color.WHITE);

            //noinspection ConstantConditions
            snackbar.setAction(R.string.Undo, new PlayQueueItemListener(this, itemId, position));
            snackbar.show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.generic_play_queue_clear_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the clear-queue item is handled here; everything else goes to the default handling.
        if (item.getItemId() != R.id.action_clear_queue) {
            return super.onOptionsItemSelected(item);
        }

        showClearQueueDialog();

        return true;
    }

    private void showClearQueueDialog() {
        // Dismisses any existing dialog first, so a restore or a repeated menu tap leaves only one
        // dialog.
        if (clearQueueDialog != null) {
            clearQueueDialog.dismiss();
            clearQueueDialog = null;
        }

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.Clear_Play_Queue);
        builder.setMessage(R.string.Clear_Play_Queue_Message);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyListener(this));
        builder.setNegativeButton(R.string.Cancel, null);
        // Only the positive button acts on the queue, through ClearQueueDialogListener; Cancel has
        // no listener.
        builder.setPositiveButton(R.string.Yes, new ClearQueueDialogListener(this, activity));

        clearQueueDialog = builder.create();

        clearQueueDialog.show();
    }

    /**
     * Removes the track at a queue position in the background and broadcasts the removed action
     * with its metadata, success flag and position; QueueUpdateReceiver, registered for that
     * action, receives it.
     */
    static class RemoveTrackTask extends PriorityTask<Void, Void, Pair<SongMetadata, Boolean>> {

        private final int position;

        private final LocalBroadcastManager broadcastManager;

        RemoveTrackTask(int position, LocalBroadcastManager broadcastManager) {

            this.position = position;
            this.broadcastManager = broadcastManager;
        }

        @Override
        protected Pair<SongMetadata, Boolean> doInBackground(Void... params) {
            // The zone is read when the task runs, not when it was created.
            return DlnaFacade.getInstance().removeTrackFromQueue(position, AppSession.getInstance().getCurrentZone());
        }

        @Override
        protected void onPostExecute(Pair<SongMetadata, Boolean> playerResult) {
            super.onPostExecute(playerResult);

            Intent intent = new Intent();

            intent.putExtra("com.solrovia.playfi.dlna.extras.metadata", playerResult.first);
            intent.putExtra("com.solrovia.playfi.dlna.extras.is_success", playerResult.second);
            // The position is echoed back so the receiver knows which row the result refers to.
            intent.putExtra("com.solrovia.playfi.dlna.extras.position", position);
            intent.setAction("com.solrovia.playfi.sdk.dlna.now_playing_queue_tracks_removed");

            broadcastManager.sendBroadcast(intent);
        }
    }

}
