package com.solrovia.playfi.mediabrowser.ui.nowplaying;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.mobeta.android.dslv.DragSortListView;
import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.dialogs.MediaBrowserSingleton;
import com.solrovia.playfi.localmedia.MediaCategory;
import com.solrovia.playfi.mediabrowser.ui.AbsMediaBrowserLoaderFragment;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * A subclass of {@link AbsMediaBrowserLoaderFragment} that is used to show the current now playing queue.
 */

public class NowPlayingQueueFragment extends AbsMediaBrowserLoaderFragment implements PlaybackMetadataListener {

    /**
     * Resource id to the album art drawable.
     */
    private int artResId;

    /**
     * The zone the metadata listener was registered for in onResume.
     */
    private ZoneId listenerZone;

    /**
     * Listener for the drag and drop functionality.
     */
    private DragSortListView.DropListener dropListener = new QueueDropListener(this);

    /**
     * Listener for the remove functionality.
     */
    private DragSortListView.RemoveListener removeListener = new QueueRemoveListener(this);

    /**
     * The main, coordinator layout of this {@link AbsMediaBrowserLoaderFragment}.
     */
    protected CoordinatorLayout coordinatorLayout;

    /**
     * Returns the album art uri for the current song.
     */
    private String getArtUri() {
        // An empty path is treated like a missing one, so callers get either null or a non-empty
        // URI, never "".
        SongMetadata song = PlayerManager.getInstance().getPlayableSong(appConfig.getCurrentZone());
        String mArtUrl = (song != null ? song.getAlbumArtURI() : null);
        if(mArtUrl != null && !mArtUrl.contentEquals("")) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    mArtUrl = "file://" + mArtUrl;
            }
        } else {
            mArtUrl = null;
        }
        return mArtUrl;
    }

    /**
     * Builds a the {@link ListItem2} objects that the {@link NowPlayingQueueFragment} adapter uses.
     *
     * @return a {@link List} of {@link ListItem2} objects
     */
    private List<ListItem2> buildQueueItems() {

        List<ListItem2> items = new ArrayList<>();
        ArrayList<SongMetadata> metadataList = getItems();
        // Null entries are skipped, so the item list lines up index-for-index with the song list
        // only when the song list holds no nulls.
        for(SongMetadata metadata : metadataList) {
            if (metadata != null) {
                ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_DRAG_TEXT_SUBTEXT_PLAYICON);
                listItem.setTitle(metadata.getSongName());
                String secondaryText = metadata.getArtistName();
                String tertiaryText = metadata.getAlbumName();
                //Concat secondary + tertiary text
                if (secondaryText == null || secondaryText.contentEquals("")) {
                    secondaryText = tertiaryText;
                } else if (!(tertiaryText == null || tertiaryText.contentEquals(""))) {
                    secondaryText += " / " + tertiaryText;
                }
                listItem.setLabel(secondaryText);
                // The song URI stored here is read back as a String by onItemPreview and
                // onItemClick3.
                listItem.setData(metadata.getSongURI());
                items.add(listItem);
            }
        }
        return items;
    }

    /**
     * Refreshes the contents of the {@link NowPlayingQueueFragment} from the current queue.
     */
    final void refreshQueue(){
        // The song list must be set before buildQueueItems runs, because that method reads
        // getItems; the queue is copied into a new ArrayList first.
        List<SongMetadata> queueList = libraryManager.getQueue();
        setItems(new ArrayList<SongMetadata>(queueList));

        List<ListItem2> items = buildQueueItems();
        if (items != null) {
            setItems(items);
        }
    }

    /**
     * Handle the back action of the action bar.
     */
    private void goBack() {
        getActivity().onBackPressed();
    }

    /**
     * Gets the header background URL.
     *
     */
    @Override
    protected String getHeaderBackgroundUrl(){
        return getArtUri();
    }

    /**
     * Gets the header art URL.
     *
     */
    @Override
    protected String getHeaderArtUrl(){
        return getArtUri();
    }

    /**
     * Gets the text to be set in the second line of the header.
     *
     */
    @Override
    protected String getHeaderLine2(){
        // With no track info the header lines fall back to "", and isHeaderVisible reports false.
        SongMetadata metadata = player.getPlayableSong(appConfig.getCurrentZone());
        return (metadata != null?metadata.getArtistName():"");
    }

    /**
     * Gets the text to be set in the third line of the header.
     *
     */
    @Override
    protected String getHeaderLine3(){
        SongMetadata metadata = player.getPlayableSong(appConfig.getCurrentZone());
        return (metadata != null?metadata.getAlbumName():"");
    }


    /**
     * Gets the text to be set in the first line of the header.
     *
     */
    @Override
    protected String getHeaderLine1(){
        SongMetadata metadata = player.getPlayableSong(appConfig.getCurrentZone());
        return (metadata != null?metadata.getSongName():"");
    }


    @Override
    public void onPause() {
        Logger.debug(logTag, "onPause this [" + this + "]");
        super.onPause();
        // The metadata listener is registered only between onResume and onPause, keyed by the
        // zone that was current in onResume.
        player.removeStatusListener(this, listenerZone);
    }

    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();
        //Reload the list if its data went stale while the adapter was already set
        if(isStale() && hasAdapter()) {
            reloadListView();
        }
        // The header is rebuilt on every resume, since the playing track may have changed while
        // paused.
        reinitializeHeader();
        listenerZone = appConfig.getCurrentZone();
        player.addStatusListener(this, listenerZone);
    }

    @Override
    protected boolean isHeaderVisible(){
        return player.getPlayableSong(appConfig.getCurrentZone()) != null;
    }

    @Override
    protected void onReloadStarted(){
        // Starting a reload leaves this screen instead of refreshing it in place.
        goBack();
    }

    @Override
    protected ArrayList<SongMetadata> loadItems() {
        // A stale list records a new preset timestamp under getCacheKey before the queue is read.
        if(isStale()){
            MediaBrowserSingleton.getInstance().recordPresetTimestamp(getCacheKey());
        }
        // The cast requires getQueue to return an ArrayList; any other List type throws
        // ClassCastException.
        return (ArrayList<SongMetadata>)libraryManager.getQueue();
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Queue);
    }

    @Override
    protected int getAlbumArtResId() {
        return artResId;
    }

    private void playItemAt(int pos){
        ArrayList<SongMetadata> items = getItems();
        // Out-of-range positions are only logged; nothing is played.
        if (pos >= 0 && pos < items.size()) {
            MediaBrowserSingleton.getInstance().playTracks(items,
                    pos, false,
                    getPlayOptions(), true,
                    getBroadcastManager(), appConfig.getCurrentZone(), false, "", "", "", "");
        } else {
            Logger.debug(logTag, " Invalid item position " + pos);
        }
    }

    @Override
    protected boolean onItemLongClick(ListItem2 item, int pos) {
        // pos must be a valid song list index. The long click is consumed only when the URL check
        // reports an error other than NO_ERROR.
        String uri = getItems().get(pos).getSongURI();
        FileCheckError checkError = player.validateUrl(uri, AppSession.getInstance().getCurrentZone());
        return !(checkError == FileCheckError.NO_ERROR);
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        // The now_playing_art theme attribute is resolved on attach, so artResId is set before
        // getAlbumArtResId is used; an unresolved attribute leaves it 0.
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.now_playing_art, typedValue, true);
        artResId = typedValue.resourceId;
    }

    @Override
    protected boolean onItemPreview(ListItem2 item, int pos) {
        String uri = (String) item.getData();
        return isCurrentSongAt(uri, pos);
    }

    /**
     * Show an undo snack bar.
     */
    void showRemovedSnackbar(SongMetadata metadata, final int pos) {
        // Item_Removed is a format string that takes the song name; the snackbar is anchored on
        // coordinatorLayout, which createContentView must have set.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, String.format(getString(R.string.Item_Removed), metadata.getSongName()), Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.Undo, new PlayTrackClickListener(this, metadata, pos));
        snackbar.show();
    }

    @Override
    protected View createContentView(Context context, ViewGroup container,
                                     Bundle savedInstanceState) {
        View rootView = super.createContentView(context, container, savedInstanceState);

        // The layout from getLayoutId2 must contain coordinator_layout and a DragSortListView, or
        // the lookup or the casts fail.
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_layout);
        DragSortListView listView = (DragSortListView) getListView();
        listView.setMaxScrollSpeed(2.0f);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        return rootView;
    }

    @Override
    protected List<ListItem2> buildItems(Object data) {
        return buildQueueItems();
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Without Wi-Fi a toast is shown and the click does nothing else.
        if (!controller.isWifiConnected()) {
            Toast.makeText(getActivity(),
                    R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            return;
        }
        String uri = (String) item.getData();
        //Only play if the track is not the one currently playing.
        if (isCurrentSongAt(uri, position)) {
            goBack();
        } else {
            playItemAt(position);
        }

    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The root of this layout must be a TextView for the cast below.
        View layoutEmpty = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView)layoutEmpty).setText(R.string.Queue_is_empty);
        return layoutEmpty;
    }

    /**
     * Check whether the song with the given uri is playing at given position in now playing queue
     *
     * @param uri
     * @param pos
     * @return true iff song is at given position in now playing queue
     */
    boolean isCurrentSongAt(String uri, int pos) {
        ZoneId zoneId = appConfig.getCurrentZone();
        // A match is possible only for local media that is repeating or seekable; every other case
        // returns false.
        if (player.isPlaying(zoneId) || player.isPaused(zoneId)) {
            if (player.getSourceKind(zoneId) == MediaSourceType.LOCAL_MEDIA) {
                int currentTrackPos = libraryManager.getPlayingPosition();
                SongMetadata metadata = player.getPlayableSong(zoneId);
                // Both the URI, compared ignoring case, and the queue position must match, so the
                // same song elsewhere in the queue does not count as current.
                if (metadata != null && metadata.getSongURI().equalsIgnoreCase(uri) && pos == currentTrackPos) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onMetadataChanged(ZoneId zoneId, MediaSourceType mediaSourceType, PlayerEvent playerEvent) {
        // Zones are compared with ==, so only the same ZoneId instance as the current zone
        // matches; only PLAY_STARTED on local media refreshes the header.
        if ((zoneId == appConfig.getCurrentZone()) && (mediaSourceType == MediaSourceType.LOCAL_MEDIA) && (playerEvent == PlayerEvent.PLAY_STARTED)) {
            reinitializeHeader();
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.generic_loading_dragsort_remove_list;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected boolean isFastScrollEnabled() {
        return true;
    }

    @Override
    protected String getCacheKey() {
        return "com.solrovia.playfi.mediabrowser.NowPlayingQueueFragment";
    }

    @Override
    protected String getFirstActionName(){
        return "com.solrovia.playfi.mediabrowser.now_playing_queue_load_fail";
    }

    @Override
    protected String getSecondActionName(){
        return "com.solrovia.playfi.mediabrowser.now_playing_queue_load_success";
    }

    @Override
    public String getLogTag() {
        return "MediaNowPlayingQueueFragment";
    }

    protected MediaCategory getPlayOptions(){
       // Null is passed through to playSongs as the play options.
       return null;
    }
}
