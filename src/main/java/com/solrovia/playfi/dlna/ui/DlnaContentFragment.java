/*
 * Lists the children of one DLNA container: sub-containers become text or album-art rows, and
 * tracks become rows with subtext and a popup menu. Browse pages arrive as result intents.
 * getResultCode merges each page into the BrowseContentSuperSet kept in NowPlayingViewModel, and
 * buildItems turns that set into rows with containers first and tracks after them. Clicking a
 * container broadcasts a navigation intent carrying the child's id. Clicking a track either plays
 * the loaded tracks from that track's index or shows Now Playing. A ConnectionCheckerThread,
 * started in onCreate or onResume and stopped in onPause or onDestroy, polls the server every five
 * seconds and broadcasts the reload action that the receiver registered in createContentView
 * listens for.
 */
package com.solrovia.playfi.dlna.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.dlna.viewmodel.NowPlayingViewModel;
import com.solrovia.playfi.sdk.dlna.BrowseCategory;
import com.solrovia.playfi.sdk.dlna.BrowseContentId;
import com.solrovia.playfi.sdk.dlna.BrowseContentSuperSet;
import com.solrovia.playfi.sdk.dlna.BrowseResponse;
import com.solrovia.playfi.sdk.dlna.DlnaEventType;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.SelectionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides the functionality for presenting DLNA Sources to the user after the
 * user has selected a DLNA Source.
 */
public class DlnaContentFragment extends ItemListFragment {

    /**
     * Row view types; each constant's ordinal is used as a row's view type id, and MAX_COUNT's
     * ordinal (3) is the number of real row types reported by getViewTypeCount2.
     */
    protected enum ContentType {
        TYPE_NORMAL, TYPE_TRACK, TYPE_ALBUM, MAX_COUNT
    }

    /**
     * For logging purposes
     */
    private static String logPrefix = " ContentFragment - ";

    /**
     * Background poller; set to null whenever it is stopped, so onResume can tell that a new
     * thread must be created.
     */
    private ConnectionCheckerThread connectionChecker;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private DlnaFacade dlnaManager;
    private PlayerManager playerManager;
    private AppSession settings;
    private BroadcastReceiver reloadReceiver;
    /**
     * The play-queue confirmation dialog, or null; kept so it can be replaced, dismissed on
     * destroy, and have its showing state saved.
     */
    private AlertDialog playQueueDialog;
    /**
     * Position the dialog was opened for; saved with the dialog's showing flag so a restored
     * dialog acts on the same track.
     */
    private int selectedTrackPosition;

    /**
     * Read from the fragment arguments in onCreate; contentId is also matched against each browse
     * response in buildItems and sent to the browse task in buildArguments.
     */
    private String contentId, contentName, contentThumbnail;
    /**
     * Album pages show the list header, with contentName as line one and the first track's artist
     * as line two.
     */
    private boolean isAlbum = false;

    /**
     * Checks whether this Container is the Root Container of the DLNASource.
     *
     * @return TRUE if this is the root container
     */
    private boolean isRootContainer() {
        // The root container is the one whose id is "0"; a null id is never treated as root.
        return contentId != null && contentId.contentEquals("0");
    }

    /**
     * Fills in a missing container name or album art from the first track of this container.
     */
    final void updateContainerData() {
        // Runs only when at least one track is loaded, because the first track supplies the
        // fallbacks. Example: contentName "" and contentThumbnail null take their title and album
        // art from itemIds[0]. The result is stored on the browse response for contentId before
        // queueing or playback.
        if (getContentSuperSet() != null &&
                getContentSuperSet().getBrowseResponse() != null &&
                getContentSuperSet().getBrowseResponse().getItemIds() != null &&
                getContentSuperSet().getBrowseResponse().getItemIds().length > 0) {
            // Local copies, so the fragment's own name and thumbnail fields are left unchanged.
            String name = contentName;
            String albumArtUrl = contentThumbnail;
            ItemId metaData = getContentSuperSet().getBrowseResponse().getItemIds()[0];
            if (metaData != null) {
                if (org.apache.commons.lang3.StringUtils.isBlank(name)) {
                    name = metaData.getTitleName();
                }
                if (org.apache.commons.lang3.StringUtils.isBlank(albumArtUrl)) {
                    albumArtUrl = metaData.getAlbumArtUri();
                }
            }
            getContentSuperSet().getBrowseResponse().setContainerDataForPreset(contentId, name, albumArtUrl);
        }
    }

    /**
     * Starts up the Now Playing View.
     */
    private void showNowPlaying() {
        // Navigation is requested by local broadcast; whatever registered for this action performs
        // the switch.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.dlna.now_playing_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected int getViewTypeCount2() {
        // MAX_COUNT is declared last, so its ordinal equals the count of the three row types
        // before it.
        return ContentType.MAX_COUNT.ordinal();
    }

    @Override
    protected String getHeaderBackgroundUrl() {
        return contentThumbnail;
    }

    @Override
    protected String getHeaderArtUrl() {
        return contentThumbnail;
    }

    @Override
    protected String getHeaderLine2() {
        // Falls back to the base header line when no tracks have loaded yet, for example before
        // the first page arrives.
        if (isAlbum && getContentSuperSet() != null) {
            ItemId[] itemIds = getContentSuperSet().getBrowseResponse().getItemIds();
            if (itemIds != null && itemIds.length > 0) {
                return itemIds[0].getArtist();
            }
        }

        return super.getHeaderLine2();
    }

    @Override
    protected String getHeaderLine1() {
        if (isAlbum) {
            return contentName;
        } else {
            return super.getHeaderLine1();
        }
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        if (isRootContainer()) {
            // At the root, the up indicator is the themed back arrow combined with the server
            // icon.
            return AppSession.combineImages(getContext().getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.dlna_server_icon);
        } else {
            return super.getHomeAsUpIndicator();
        }
    }

    @Override
    protected boolean isHeaderVisible() {
        return isAlbum;
    }

    @Override
    protected int getResultCode(Intent intent) {
        // The browse result arrives as the serializable "ResultSet" extra; a missing result or
        // response returns 0 and changes nothing.
        BrowseContentSuperSet result = (BrowseContentSuperSet) intent.getSerializableExtra("ResultSet");
        if (result != null && result.getBrowseResponse() != null) {
            // Later pages are appended. Content ids and item ids are concatenated in order, the
            // max counts become the merged lengths, and numberReturn is summed. Example: 100
            // existing plus 40 new gives 140.
            if (getContentSuperSet() != null) {
                BrowseContentSuperSet superSet = new BrowseContentSuperSet();

                BrowseContentId data[] = (BrowseContentId[]) org.apache.commons.lang3.ArrayUtils.addAll(getContentSuperSet().getBrowseResponse().getContentIds(), result.getBrowseResponse().getContentIds());
                ItemId metaDatas[] = (ItemId[]) org.apache.commons.lang3.ArrayUtils.addAll(getContentSuperSet().getBrowseResponse().getItemIds(), result.getBrowseResponse().getItemIds());
                BrowseResponse response = new BrowseResponse();
                response.setContentIds(data);
                response.setItemIds(metaDatas);
                response.setMaxContentIds(data.length);
                // whichContentId is taken from the newest page, so the match in buildItems follows
                // the latest response.
                response.setWhichContentId(result.getBrowseResponse().getWhichContentId());
                response.setMaxItemIds(metaDatas.length);
                response.setNumberReturn(getContentSuperSet().getBrowseResponse().getNumberReturn() + result.getBrowseResponse().getNumberReturn());

                superSet.setBrowseResponse(response);
                setContentSuperSet(superSet);
            } else {
                // The first page is stored as is. Album headers are rebuilt because the artist is
                // only known now, and the options menu is invalidated because its choice depends
                // on whether tracks exist.
                setContentSuperSet(result);
                if (isAlbum) {
                    reinitializeHeader();
                }
                getActivity().invalidateOptionsMenu();
            }

            // A nonzero increment_offset n yields 100 + n*100, for example n = 2 gives 300.
            // Otherwise the count returned by this page is handed back.
            if (intent.getIntExtra("increment_offset", 0) != 0) {
                return 100 + intent.getIntExtra("increment_offset", 0) * 100;
            } else {
                return result.getBrowseResponse().getNumberReturn();
            }
        }

        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creating this fragment marks the media server state as connected.
        DlnaFacade.getInstance().setServerState(DlnaEventType.MEDIA_SERVER_CONNECTED);

        setHasOptionsMenu(true);
        settings = AppSession.getInstance();
        playerManager = PlayerManager.getInstance();
        dlnaManager = DlnaFacade.getInstance();
        broadcastManager = getBroadcastManager();
        // Polling starts here, before any view exists. onResume sees a non-null checker and does
        // not start a second one.
        connectionChecker = new ConnectionCheckerThread(broadcastManager);
        connectionChecker.start();

        Bundle arguments = getArguments();
        // contentId has no default and may be null. The name defaults to "", the thumbnail to
        // null, and the album flag to false.
        contentId = arguments.getString("com.solrovia.playfi.dlna.extras.content_id");
        contentName = arguments.getString("com.solrovia.playfi.dlna.extras.content_name", "");
        contentThumbnail = arguments.getString("com.solrovia.playfi.dlna.extras.content_thumbnail", null);
        isAlbum = arguments.getBoolean("com.solrovia.playfi.dlna.extras.is_album", false);
    }

    @Override
    protected Object getSavedResult() {
        // The saved result and the current content set are the same view-model field, so loaded
        // pages outlive re-creation of the fragment for as long as the view model lives.
        return ((NowPlayingViewModel) viewModel).browseContent;
    }

    protected BrowseContentSuperSet getContentSuperSet() {
        // Casts the base class's viewModel, which is created from the class returned by
        // getViewModelClass.
        return ((NowPlayingViewModel) viewModel).browseContent;
    }

    protected void setContentSuperSet(BrowseContentSuperSet browseContentSuperSet) {
        ((NowPlayingViewModel) viewModel).browseContent = browseContentSuperSet;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectionChecker != null) {
            // Stopping only changes the flag; the thread exits after its current sleep of up to
            // five seconds.
            connectionChecker.stopChecking();
            connectionChecker = null;
        }
        if (playQueueDialog != null) {
            playQueueDialog.dismiss();
            playQueueDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration made in createContentView.
        getBroadcastManager().unregisterReceiver(reloadReceiver);

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the fragment is paused. The field is cleared because a finished
        // Thread cannot be started again.
        if (connectionChecker != null) {
            connectionChecker.stopChecking();
            connectionChecker = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh thread is created here after a pause, because onPause discarded the old one.
        if (connectionChecker == null) {
            connectionChecker = new ConnectionCheckerThread(broadcastManager);
            connectionChecker.start();
        }
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return NowPlayingViewModel.class;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // The title is the container name, or the base title when the name is empty.
        return !TextUtils.isEmpty(contentName) ? contentName : super.getActionBarTitle();
    }

    @Override
    protected String getFirstActionName() {
        // Failure and success action names; both are handed to the browse task in
        // createBackgroundTask.
        return "com.solrovia.playfi.dlna.content_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.dlna.content_success";
    }

    @Override
    public String getLogTag() {
        return "DLNAContentFragment";
    }

    @Override
    protected int getTitleResId() {
        return R.string.Rdio_No_More_Data;
    }

    @Override
    protected boolean shouldShowFooter() {
        // The list footer is always shown.
        return true;
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(context, container, savedInstanceState);

        IntentFilter reloadListFilter = new IntentFilter();
        reloadListFilter.addAction("com.solrovia.playfi.dlna.content_fragment.reload_list_view");

        // A new receiver is registered each time the view is created and unregistered in
        // onDestroyView.
        reloadReceiver = new ReloadReceiver(this);

        getBroadcastManager().registerReceiver(reloadReceiver, reloadListFilter);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The root gets the server menu. Other containers get the play-queue menu only once tracks
        // are loaded, and otherwise get no menu; getResultCode invalidates the menu when the first
        // page arrives.
        if (isRootContainer()) {
            inflater.inflate(R.menu.dlna_content_menu, menu);
        } else if (getContentSuperSet() != null && getContentSuperSet().getBrowseResponse() != null && getContentSuperSet().getBrowseResponse().getItemIds() != null && getContentSuperSet().getBrowseResponse().getItemIds().length > 0) {
            // If this container holds tracks, then we'll show the play queue options.
            inflater.inflate(R.menu.generic_play_queue_next_last_clear_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        Activity activity = getActivity();

        switch (id) {
            // Switches servers by broadcasting to the server selection screen with the
            // switch_server flag set.
            case R.id.action_storage:
                // Switch to another server.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.dlna.server_selection_fragment");
                intent.putExtra("com.solrovia.playfi.dlna.extras.switch_server", true);
                broadcastManager.sendBroadcast(intent);
                return true;
            case R.id.play_queue_add_next:
            case R.id.play_queue_add_last:
                // Queues every track loaded so far, after filling in missing container name and
                // art.
                updateContainerData();
                List<ItemId> itemIds = Arrays.asList(getContentSuperSet().getBrowseResponse().getItemIds());
                if (id == R.id.play_queue_add_next) {
                    DLNASingleton.getInstance().addMetaDataListToNextInQueue(activity.getApplicationContext(), itemIds, settings.getCurrentZone());
                } else if (id == R.id.play_queue_add_last) {
                    DLNASingleton.getInstance().addMetaDataListToLastInQueue(activity.getApplicationContext(), itemIds, settings.getCurrentZone());
                }
                return true;
            case R.id.play_queue_clear_and_play:
                // Position 0: from the options menu, clear-and-play starts at the first track.
                showCreatePlayQueueDialog(0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent; the layout's root is the TextView that the cast relies on.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(R.string.No_Audio_Content_Found);
        return view;
    }

    @Override
    protected boolean onItemPreview(ListItem2 listItem, int position) {
        // Returns true only when the zone is playing or paused, the source is DLNA, a current item
        // is known, and this row's item id equals it. Container rows always return false.
        PlayerManager player = PlayerManager.getInstance();
        if (!player.isPaused(settings.getCurrentZone()) && !player.isPlaying(settings.getCurrentZone())) {
            return false;
        } else if (player.getSourceKind(settings.getCurrentZone()) != (MediaSourceType.DLNA_MEDIA)) {
            return false;
        } else if (DlnaFacade.getInstance().getCurrentItemId() == null) {
            return false;
        } else if (listItem.getData() instanceof ItemId) {
            ItemId item = (ItemId) listItem.getData();
            return item.getItemId().equals(DlnaFacade.getInstance().getCurrentItemId().getItemId());
        } else {
            return false;
        }
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String subtag) {
        // Check to see if the dialog needs to be restored
        boolean createNewPlayQueueDialogShowing = savedInstanceState.getBoolean("create_new_play_queue_dialog_showing", false);

        // Recreate the dialog if needed.
        if (createNewPlayQueueDialogShowing) {
            // Reopens the dialog for the saved position, which defaults to 0.
            int selectedTrackPosition = savedInstanceState.getInt("selected_track_position", 0);
            showCreatePlayQueueDialog(selectedTrackPosition);
        }
    }

    @Override
    protected void onItemClick3(final AdapterView<?> av, final View v, final int pos, long id, final ListItem2 listItem) {
        // Container clicks at the root send only the id and name. Deeper down, album rows also
        // carry the thumbnail and the is_album flag, so the next page shows an album header.
        if (listItem.getData() instanceof BrowseContentId && contentId != null && contentId.equalsIgnoreCase("0")) {
            BrowseContentId browseContentId = (BrowseContentId) listItem.getData();
            Intent browseEvent = new Intent();
            browseEvent.setAction("com.solrovia.playfi.dlna.track.content_fragment");
            browseEvent.putExtra("com.solrovia.playfi.dlna.extras.content_id", browseContentId.getContentId());
            browseEvent.putExtra("com.solrovia.playfi.dlna.extras.content_name", browseContentId.getTitleName());
            broadcastManager.sendBroadcast(browseEvent);
        } else if (listItem.getData() instanceof BrowseContentId) {
            BrowseContentId browseContentId = (BrowseContentId) listItem.getData();
            Intent browseEvent = new Intent();
            browseEvent.setAction("com.solrovia.playfi.dlna.track.content_fragment");
            browseEvent.putExtra("com.solrovia.playfi.dlna.extras.content_id", browseContentId.getContentId());
            browseEvent.putExtra("com.solrovia.playfi.dlna.extras.content_name", browseContentId.getTitleName());

            // If we're clicking on an album, send the header data.
            if (listItem.getViewType() == ContentType.TYPE_ALBUM.ordinal()) {
                browseEvent.putExtra("com.solrovia.playfi.dlna.extras.content_thumbnail", browseContentId.getThumbnailUrl());
                browseEvent.putExtra("com.solrovia.playfi.dlna.extras.is_album", true);
            }

            broadcastManager.sendBroadcast(browseEvent);
        } else if (listItem.getData() instanceof ItemId && listItem.getData() != null && ((ItemId) listItem.getData()).getStreamUrl() != null) {
            startTrack(pos - getContentSuperSet().getBrowseResponse().getMaxContentIds(), listItem);
        }
    }

    @Override
    protected List<ListItem2> buildItems(Object result) {
        ArrayList<ListItem2> listItems = new ArrayList<>();
        // Nothing loaded yet gives an empty list.
        if (result == null) {
            return listItems;
        }

        BrowseContentSuperSet superSet = (BrowseContentSuperSet) result;
        // Rows are built only when the response's whichContentId matches this container's id,
        // ignoring case; a response for another container yields no rows.
        if (superSet.getBrowseResponse() != null && superSet.getBrowseResponse().getWhichContentId() != null && contentId != null && superSet.getBrowseResponse().getWhichContentId().equalsIgnoreCase(contentId)) {

            for (BrowseContentId browseContentId : superSet.getBrowseResponse().getContentIds()) {

                // Album rows show art, with the thumbnail URL as the row tag; every other
                // container class gets a plain text row.
                if (browseContentId.getClassType() == BrowseCategory.ALBUM) {
                    Logger.debug(logTag, logPrefix + "DLNA getClassType : ALBUM  = " + browseContentId.getTitleName());
                    ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT, ContentType.TYPE_ALBUM.ordinal());
                    listItem.setTitle(browseContentId.getTitleName());
                    listItem.setTag(browseContentId.getThumbnailUrl());
                    listItem.setData(browseContentId);

                    listItems.add(listItem);
                } else {
                    Logger.debug(logTag, logPrefix + "DLNA getClassType : NORMAL  = " + browseContentId.getTitleName());
                    ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT, ContentType.TYPE_NORMAL.ordinal());
                    listItem.setTitle(browseContentId.getTitleName());
                    listItem.setData(browseContentId);

                    listItems.add(listItem);
                }
            }

            // Tracks are appended after all containers, which the index arithmetic in onItemClick3
            // depends on.
            for (ItemId metaData : superSet.getBrowseResponse().getItemIds()) {

                Logger.debug(logTag, logPrefix + "DLNA getClassType : TRACK  = " + metaData.getTitleName());
                ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU, ContentType.TYPE_TRACK.ordinal());
                listItem.setTitle(metaData.getTitleName());
                String album = metaData.getAlbum();
                String artist = metaData.getArtist();
                boolean isAlbumEmpty = TextUtils.isEmpty(album);
                boolean isArtistEmpty = TextUtils.isEmpty(artist);
                // Examples: album "A" and artist "B" give "A / B"; only one present gives that
                // one; neither gives "".
                if (!isAlbumEmpty && !isArtistEmpty) {
                    listItem.setLabel(album + " / " + artist);
                } else if (!isAlbumEmpty) {
                    listItem.setLabel(album);
                } else if (!isArtistEmpty) {
                    listItem.setLabel(artist);
                } else {
                    listItem.setLabel("");
                }
                listItem.setGravity(R.menu.generic_play_queue_next_last_clear_menu);
                listItem.setData(metaData);
                listItems.add(listItem);
            }

        }
        return listItems;
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // Every broadcast routed here shows a short load-failure toast.
        Toast.makeText(getThemedContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void saveResults(Bundle bundle, String subtag) {
        // If this dialog is doing anything, we need to store what is happening to reopen it.
        if (playQueueDialog != null) {
            // Saved only when a dialog has been created; restoreResults reads these two keys back.
            bundle.putBoolean("create_new_play_queue_dialog_showing", playQueueDialog.isShowing());
            bundle.putInt("selected_track_position", selectedTrackPosition);
        }
    }

    protected Object getDlnaManager() {
        return DlnaFacade.getInstance();
    }

    /**
     * Number of entries requested per page.
     *
     * @return the page size
     */
    @Override
    protected int getDefaultLimit() {
        // Each browse request asks for pages of 100 entries.
        return 100;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Dlna;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int size, int offset) {
        SelectionListener task;
        try {
            // The browse task is created reflectively and configured through its SelectionListener
            // setters: offset, size, DLNA manager, broadcast manager, success and failure action
            // names, and the arguments bundle. Reflection failures are rethrown unchecked.
            task = (SelectionListener) DLNASingleton.BrowseAsyncTask.class.newInstance();
            task.onIndexChanged(offset);
            task.onCountChanged(size);
            task.onItemChanged(getDlnaManager());
            task.onManagerChanged(getBroadcastManager());
            task.onLabelChanged(getSecondActionName());
            task.onTextChanged(getFirstActionName());
            task.onValueChanged(buildArguments());

            return (BackgroundTask) task;
        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException("InstantiationException while creating instance of [" + DLNASingleton.BrowseAsyncTask.class + "]", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException while creating instance of [" + DLNASingleton.BrowseAsyncTask.class + "]", e);
        }
    }

    @Override
    protected boolean onItemLongClick(ListItem2 listItem, int position) {

        // Returns true only for track rows whose stream URL fails validateUrl for the current
        // zone; container rows and valid tracks return false.
        boolean dialogShowing = false;
        if (listItem.getData() instanceof ItemId) {

            ItemId item = (ItemId) listItem.getData();

            String url = item.getStreamUrl();
            FileCheckError error = playerManager.validateUrl(url, AppSession.getInstance().getCurrentZone());

            if (error != FileCheckError.NO_ERROR) {
                dialogShowing = true;
            }
        }

        return dialogShowing;
    }

    protected Object buildArguments() {
        // Carries the container id and the number of rows currently listed; it is used by both the
        // browse task and playback.
        Bundle arguments = new Bundle();
        arguments.putString("com.solrovia.playfi.dlna.extras.content_id", contentId);
        arguments.putInt("list_data_count", getItemCount());
        return arguments;
    }

    /***
     * Plays the tracks of this container from the given position, or shows Now Playing
     * if the selected track is already playing.
     *
     * @param posToPlay The position within the tracks that should begin playing.
     * @param listItem  The list item of the selected track.
     */
    protected void startTrack(int posToPlay, ListItem2 listItem) {
        PlayerManager player = PlayerManager.getInstance();
        ItemId selectedItem = (ItemId) listItem.getData();
        boolean selectingAlreadyPlayingTrack = false;
        // Selecting the track that is already playing or paused from DLNA, matched by item id,
        // opens Now Playing instead of restarting playback.
        if ((player.isPlaying(settings.getCurrentZone()) || player.isPaused(settings.getCurrentZone())) && player.getSourceKind(settings.getCurrentZone()) == (MediaSourceType.DLNA_MEDIA) && dlnaManager.getCurrentItemId() != null && dlnaManager.getCurrentItemId().getItemId().equals(selectedItem.getItemId())) {
            selectingAlreadyPlayingTrack = true;
        }
        Logger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);

        if (selectingAlreadyPlayingTrack) {
            showNowPlaying();
        } else {
            // Otherwise fills in the container data, then plays all loaded tracks starting at
            // posToPlay.
            updateContainerData();
            playItems(getContentSuperSet().getBrowseResponse().getItemIds(), posToPlay, false);
        }
    }

    boolean playItems(ItemId[] itemIds, int startPosition, boolean shuffle) {
        // Playback needs a current server; without one nothing starts and false is returned.
        if (dlnaManager.getCurrentServer() != null) {
            // Also passes the base list's current offset, the arguments bundle, and whether more
            // pages remain (!noMoreData).
            return DLNASingleton.getInstance().startPlayback(getBroadcastManager(), itemIds, startPosition, offset, buildArguments(), false, shuffle, !noMoreData);
        }
        return false;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected boolean onMenuItemSelected(androidx.appcompat.widget.PopupMenu menu, MenuItem item, ListItem2 listItem, int position) {
        Logger.verbose(logTag, "position clicked: " + position);
        Activity activity = getActivity();
        // The cast assumes the popup belongs to a track row, since only track rows are built with
        // the context-menu row type.
        ItemId metaData = (ItemId) listItem.getData();
        switch (item.getItemId()) {
            case R.id.play_queue_add_next:
                // Update the container data (add the art + thumbnail to every item if need be),
                // then add it.
                updateContainerData();
                // Adds just this one track, not the whole container.
                DLNASingleton.getInstance().addMetaDataToNextInQueue(activity.getApplicationContext(), metaData, settings.getCurrentZone(), false);
                return true;
            case R.id.play_queue_add_last:
                updateContainerData();
                DLNASingleton.getInstance().addMetaDataToLastInQueue(activity.getApplicationContext(), metaData, settings.getCurrentZone());
                return true;
            case R.id.play_queue_clear_and_play:
                showCreatePlayQueueDialog(position);
                return true;
            default:
                return false;
        }
    }

    /**
     * Creates a {@link AlertDialog} that shows the user a warning about whether or not this action is okay.
     *
     * @param position The position of the track inside of the container if we click one of the tracks, 0 if chosen from the options menu.
     */
    private void showCreatePlayQueueDialog(int position) {
        // If there is already a previous dialog, get rid of it.
        if (playQueueDialog != null) {
            // Only one dialog exists at a time; an earlier one is dismissed before a new one is
            // built.
            playQueueDialog.dismiss();
            playQueueDialog = null;
        }

        selectedTrackPosition = position;

        Activity activity = getActivity();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.Create_new_play_queue_question);
        alertDialogBuilder.setMessage(R.string.Create_new_play_queue_message);
        alertDialogBuilder.setCancelable(true);
        // Cancel just closes the dialog; Yes hands this fragment and the position to
        // BrowseItemClickListener.
        alertDialogBuilder.setOnKeyListener(new SearchKeyListener(this));
        // set the cancel (negative) button
        alertDialogBuilder.setNegativeButton(R.string.Cancel, null);
        alertDialogBuilder.setPositiveButton(R.string.Yes, new BrowseItemClickListener(this, position));

        // Kept so saveResults can record whether it is showing and onDestroy can dismiss it.
        playQueueDialog = alertDialogBuilder.create();
        playQueueDialog.show();
    }

    /**
     * Checks the media server every five seconds and asks the list to reload.
     */
    private static class ConnectionCheckerThread extends Thread {

        private String logTag = "ConnectionToMediaServerCheckerThread : ";
        /**
         * 1 while polling and 0 once stopped; run sets it to 1 when it starts.
         */
        private int state;

        private final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

        ConnectionCheckerThread(androidx.localbroadcastmanager.content.LocalBroadcastManager manager) {
            broadcastManager = manager;
        }

        public void stopChecking() {
            state = 0;
        }

        @Override
        public void run() {
            state = 1;
            while (state == 1) {
                try {
                    // Sleeps first, so the first check happens five seconds after start. An
                    // interrupt skips that round and rechecks the flag.
                    Thread.sleep(5000);
                } catch (InterruptedException exception) {
                    continue;
                }

                // A reload is requested when isContentModified returns true or throws; when it
                // returns false the list is left alone.
                boolean isConnectFailure = true;
                try {
                    if (!DlnaFacade.getInstance().isContentModified()) {
                        Logger.debug(logTag, logPrefix + "DLNA isContentModified = TRUE , Refresh the screen");
                        isConnectFailure = false;
                    } else {
                        Logger.debug(logTag, logPrefix + "DLNA isContentModified = FALSE ");
                        isConnectFailure = true;

                    }
                } catch (Exception ex) {
                    isConnectFailure = true;
                }
                if (isConnectFailure == true) {
                    // The broadcast goes to the reload receiver registered in createContentView.
                    if (broadcastManager != null) {
                        Intent i = new Intent();
                        i.setAction("com.solrovia.playfi.dlna.content_fragment.reload_list_view");
                        broadcastManager.sendBroadcast(i);
                    }
                }
            }
        }
    }
}
