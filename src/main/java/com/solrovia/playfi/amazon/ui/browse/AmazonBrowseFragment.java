/*
 * Loads Amazon Music browse pages for one screen, merges them into the `BrowseViewModel`, turns
 * them into list rows and sends every navigation, playback and error outcome out as a local
 * broadcast. A `BrowseTask` calls `fetchBrowseSet` in the background and posts the page under
 * `getSecondActionName()` with "ResultSet" and "NoMoreData" extras. `getResultCode` reads that
 * same "ResultSet" extra and appends the page to `browseSet`, and `buildItems` renders the merged
 * set. `isFirstCall`, `playlistName` and `containerId` are shared between these steps and survive
 * recreation through `saveResults` and `restoreResults`. Subclasses supply the container type, the
 * two browse strings and the handling of the next-page token.
 */
package com.solrovia.playfi.amazon.ui.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.amazon.ui.AmazonPlaybackManager;
import com.solrovia.playfi.amazon.ui.AmazonPlaybackManager.ContainerType;
import com.solrovia.playfi.amazon.ui.settings.AmazonSettingsFragment;
import com.solrovia.playfi.amazon.viewmodel.BrowseViewModel;
import com.solrovia.playfi.sdk.amazon.AmazonConfig;
import com.solrovia.playfi.sdk.amazon.AmazonErrorEnum;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.sdk.amazon.BrowseSuperSet;
import com.solrovia.playfi.sdk.amazon.ContainerInfo2;
import com.solrovia.playfi.sdk.amazon.ItemDescription;
import com.solrovia.playfi.sdk.amazon.ItemDescriptions;
import com.solrovia.playfi.sdk.amazon.NavigationNodeDescription;
import com.solrovia.playfi.sdk.amazon.NavigationNodeSummary;
import com.solrovia.playfi.sdk.amazon.TrackDefinition;
import com.solrovia.playfi.sdk.amazon.TrackInstance;
import com.solrovia.playfi.sdk.amazon.TrackInstances;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseSearchMenuFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Subclasses decide what is browsed through `getBrowseType`, `getBrowseString` and
 * `getBrowseSubString`. They receive paging information through `onNextPageToken` and
 * `onPageTitle`, which `BrowseTask` calls after each successful page.
 */
public abstract class AmazonBrowseFragment extends BaseSearchMenuFragment {

    /**
     * This is true when both browse strings were blank for the latest fetch, which is the root
     * request. It makes node rows plain text, appends the Settings row, and sends failures down
     * the success path in `onPostExecute`.
     */
    private boolean isFirstCall;
    /**
     * This is set from a string resource only when the fragment is created fresh with arguments.
     * `buildItems` replaces it with an inline item's label, and it is carried across recreation by
     * `saveResults` and `restoreResults`.
     */
    private String noContentMessage;
    /**
     * This takes the self-summary title of the most recent page that had items. It feeds the
     * header line and every `ContainerInfo2` built for playback.
     */
    private String playlistName;
    /**
     * This comes from the fragment arguments or the saved state. `onItemPreview` compares it with
     * the manager's browse context id, and it is passed into every `ContainerInfo2`.
     */
    private String containerId;
    private PlayerManager playerManager;
    private AppSession deviceSettings;
    private AmazonManager amazonManager;
    /**
     * A new receiver is created in each `createContentView` and unregistered in `onDestroyView`,
     * so registrations follow the view's lifetime.
     */
    private BroadcastReceiver trackUrlExpiredReceiver;
    /**
     * This is sent with play-all and track playback. Clicking a station that has image info
     * overwrites it, and the value is kept otherwise.
     */
    protected String albumImageUrl;
    /**
     * This is true only between `onResume` and `onPause`.
     */
    boolean isResumed = false;


    @Override
    protected int getDefaultLimit() {
        // The page size reported to the base list fragment is 150 rows.
        return 150;
    }

    protected abstract ContainerType getBrowseType();

    /**
     * This receives the token that `parseChunkPath` extracts from a page's next-page path. A null
     * token is delivered as an empty string.
     */
    protected abstract void onNextPageToken(String nextPageToken);

    /**
     * This receives the title that `parseChunkPath` filled while parsing the next-page path. The
     * default implementation ignores it.
     */
    protected void onPageTitle(String pageTitle) {}

    /**
     * A null or blank value is sent to the server as an empty string. When this and
     * `getBrowseSubString` are both blank, the request is treated as the root.
     */
    protected abstract String getBrowseString();

    protected abstract String getBrowseSubString();

    @Override
    protected String getSearchAction() {
        return "com.solrovia.playfi.amazon.launch_search_fragment";
    }

    @Override
    protected String getHeaderLine1() {
        return playlistName;
    }

    @Override
    protected boolean shouldShowHeaderArt() { return true; }

    @Override
    protected boolean shouldCustomizeActionBar() { return true; }

    @Override
    protected int getTitleResId() { return -1; }

    @Override
    protected boolean isHomeAsUpEnabled() { return true; }

    @Override
    protected int getThemeResId() { return R.style.Theme_Amazon; }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // This resolves the theme's `ab_main_icon` attribute to a resource id. That id is passed
        // to `combineImages` together with the themed back-arrow drawable.
        TypedValue outValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.ab_main_icon, outValue, true);
        int color = outValue.resourceId;
        int drawable = AppSession.getThemeResourceId(getActivity(), R.attr.ic_arrow_back_small);
        return AppSession.combineImages(getContext().getResources(), drawable, color);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // This undoes the registration made in `createContentView`. Without it, every view
        // recreation would leave another `BrowseReceiver` registered.
        getBroadcastManager().unregisterReceiver(trackUrlExpiredReceiver);
    }

    @Override
    public void onPause() {
        Logger.debug(logTag, "onPause this [" + this + "]");
        // The flag is cleared before the superclass pauses, and set in `onResume` only after the
        // superclass has resumed.
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();
        isResumed = true;
    }

    @Override
    protected boolean isHeaderVisible() {
        // Only playlist screens show the header. `getResultCode` re-initializes it after each
        // merge so that it shows the latest `playlistName`.
        return getBrowseType() == ContainerType.PLAYLIST;
    }

    @Override
    protected Object getSavedResult() {
        // The merged set lives in the ViewModel, so pages already loaded survive configuration
        // changes.
        return ((BrowseViewModel)viewModel).browseSet;
    }

    protected String getNoContentMessage() {
        return noContentMessage;
    }

    protected BrowseSuperSet fetchBrowseSet() throws AmazonException {
        // This runs on `BrowseTask`'s background thread. Null or blank hook values are normalized
        // to "", so a blank value of "  " becomes "".
        String browseString = "";
        String browseSubString = "";
        if (StringUtils.isNotBlank(getBrowseString())) {
            browseString = getBrowseString();
        }
        if (StringUtils.isNotBlank(getBrowseSubString())) {
            browseSubString = getBrowseSubString();
        }
        // `isFirstCall` is set before the request is made, so it describes this request even when
        // `browseContent` throws.
        isFirstCall = browseString.equalsIgnoreCase("") && browseSubString.equalsIgnoreCase("");
        return amazonManager.browseContent(browseString, browseSubString, "");
    }

    /**
     * Dropping the merged set makes the next `getResultCode` adopt the incoming page as the first
     * page instead of appending to the old data.
     */
    protected void clearBrowseSet() {
        ((BrowseViewModel)viewModel).browseSet = null;
        reloadListView();
    }

    @Override protected Class<? extends ViewModel> getViewModelClass() { return BrowseViewModel.class; }

    @Override
    protected CharSequence getActionBarTitle() {
        return getContext().getString(R.string.Amazon_Music);
    }

    @Override
    protected void handleBroadcast(Intent broadcast) {
        // This overwrites the action of the incoming intent itself and re-sends it with its extras
        // intact.
        broadcast.setAction("com.solrovia.playfi.amazon.browse_fragment");
        getBroadcastManager().sendBroadcast(broadcast);
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        // All three singletons are cached at attach time, before `onCreate` and before any task or
        // click handler can use them.
        playerManager = PlayerManager.getInstance();
        deviceSettings = AppSession.getInstance();
        amazonManager = AmazonManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation these values come from `restoreResults` instead. With no arguments,
        // `noContentMessage` stays null and the empty view gets null text.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                containerId = getArguments().getString("com.solrovia.playfi.amazon.extra.container_id");
                noContentMessage = getString(R.string.No_Content_Found);
            }
        }
    }

    /**
     * This returns true when the row is the content now playing or paused in the current zone. For
     * a track, the track tags must be equal, the titles must match ignoring case (or the current
     * title must be null), and `containerId` must equal the manager's browse context id. For
     * radio, the row's browse path is normalized and compared with the container info id.
     */
    @Override
    protected boolean onItemPreview(ListItem2 listItem, int position) {
        boolean includeInPreview = false;

        if (playerManager.isPaused(deviceSettings.getCurrentZone()) || playerManager.isPlaying(deviceSettings.getCurrentZone())) {

            if (playerManager.getSourceKind(deviceSettings.getCurrentZone()) == MediaSourceType.AMAZON_TRACK &&
                    amazonManager.getCurrentTrack() != null && amazonManager.getCurrentTrack().getTrackDefinition() != null) {

                if (listItem.getData() instanceof ItemDescription) {
                    ItemDescription itemDescription = (ItemDescription)listItem.getData();

                    if (itemDescription.getPlayable() != null && itemDescription.getPlayable().getTrackDefinition() != null && itemDescription.getPlayable().getTrackDefinition().getTrackTag() != null) {
                        if (itemDescription.getPlayable().getTrackDefinition().getTrackTag().equals(amazonManager.getCurrentTrack().getTrackDefinition().getTrackTag())) {
                            if (amazonManager.getCurrentTrack().getTrackDefinition().getTitle() == null || amazonManager.getCurrentTrack().getTrackDefinition().getTitle().equalsIgnoreCase(itemDescription.getPlayable().getTrackDefinition().getTitle())) {
                                if (StringUtils.isNotEmpty(containerId) && containerId.equals(amazonManager.getBrowseContextId())) {
                                    includeInPreview = true;
                                }
                            }
                        }
                    }
                }
            } else if (playerManager.getSourceKind(deviceSettings.getCurrentZone()) == MediaSourceType.AMAZON_RADIO &&
                    amazonManager.getContainerInfo() != null && amazonManager.getContainerInfo().getId() != null) {

                if (listItem.getData() instanceof ItemDescription) {
                    ItemDescription itemDescription = (ItemDescription)listItem.getData();
                    if (itemDescription.getPlayable() != null && itemDescription .getPlayable().getBrowsePath() != null) {

                        String browsePath = itemDescription.getPlayable().getBrowsePath();
                        // Example trace: the path "p/q?x=1" becomes "p/q", and appending self
                        // "s#t" gives "p/qs#t". The '#' at index 4 then cuts the result to "p/qs".
                        // A '#' at index 0 is kept, because the check below requires a position
                        // greater than 0.
                        if (browsePath.contains("?")) {
                            browsePath = browsePath.substring(0, browsePath.indexOf("?"));
                        }
                        if (itemDescription.getPlayable().getSelf() != null) {
                            browsePath = browsePath.concat(itemDescription.getPlayable().getSelf());
                        }
                        int position1 = browsePath.indexOf("#");
                        if (position1 > 0) {
                            browsePath = browsePath.substring(0, position1);
                        }
                        if (amazonManager.getContainerInfo().getId().equalsIgnoreCase(browsePath)) {
                            includeInPreview = true;
                        }
                    }
                }
            }
        }

        return includeInPreview;
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {

        // The receiver is registered before the superclass builds the view, and it is handed this
        // fragment. `onDestroyView` unregisters it.
        IntentFilter trackExpiredIntentFilter = new IntentFilter();
        trackExpiredIntentFilter.addAction("com.solrovia.playfi.amazon.track_url_expired");
        trackUrlExpiredReceiver = new BrowseReceiver(this);
        getBroadcastManager().registerReceiver(trackUrlExpiredReceiver, trackExpiredIntentFilter);

        return super.createContentView(context, container, savedInstanceState);
    }

    /**
     * These keys must match restoreResults. The playlist name is written only when isNotEmpty holds for
     * it, so restore checks for the key first.
     */
    @Override
    protected void saveResults(Bundle outState, String dataSetKey) {
        outState.putBoolean("com.solrovia.playfi.amazon.ui.widget.extra_is_first_call", isFirstCall);
        outState.putString("com.solrovia.playfi.amazon.ui.widget.extra.no_content_message", noContentMessage);
        if (StringUtils.isNotEmpty(playlistName)) {
            outState.putString("com.solrovia.playfi.amazon.ui.widget.extra_playlist_name", playlistName);
        }
        // The container id is always written, even when null. `restoreResults` reads it with a
        // default of "", so a null id comes back as "".
        outState.putString("com.solrovia.playfi.amazon.extra.container_id", containerId);
    }

    /**
     * This merges the page carried in "ResultSet" into the ViewModel's `browseSet`. The return
     * value is the size of the new page alone: its node items if present, otherwise its track
     * instances, and 0 for a null page. For example, 150 rows already loaded plus a 42-row page
     * leaves 192 merged rows and returns 42.
     */
    @Override
    protected int getResultCode(Intent resultData) {
        BrowseSuperSet resultSet = (BrowseSuperSet) resultData.getSerializableExtra("ResultSet");

        if (((BrowseViewModel)viewModel).browseSet != null && resultSet != null) {
            if (((BrowseViewModel)viewModel).browseSet.getNodeDescription() != null) {
                if (resultSet.getNodeDescription() != null) {
                    // The new description keeps the existing self and parent summaries and
                    // concatenates the old items with the new ones. The item count comes from the
                    // new page, not from the sum of both pages.
                    NavigationNodeDescription nodeDescription =
                            new NavigationNodeDescription();
                    nodeDescription.setSelfSummary(((BrowseViewModel)viewModel).browseSet.getNodeDescription().getSelfSummary());
                    nodeDescription.setParentSummary(((BrowseViewModel)viewModel).browseSet.getNodeDescription().getParentSummary());
                    ItemDescriptions itemDescriptions = new ItemDescriptions();
                    ItemDescription[] aDescrptArray;
                    if (resultSet.getNodeDescription().getItems() != null) {
                        aDescrptArray = ArrayUtils.addAll(((BrowseViewModel)viewModel).browseSet.getNodeDescription().getItems().getItemsList(), resultSet.getNodeDescription().getItems().getItemsList());
                        itemDescriptions.setItemDescCount(resultSet.getNodeDescription().getItems().getItemDescCount());
                    } else {
                        // When the new page has no items object, the existing item array is kept
                        // unchanged.
                        aDescrptArray = ((BrowseViewModel)viewModel).browseSet.getNodeDescription().getItems().getItemsList();
                    }
                    itemDescriptions.setItemsList(aDescrptArray);
                    nodeDescription.setItems(itemDescriptions);
                    ((BrowseViewModel)viewModel).browseSet.setNodeDescripiotn(nodeDescription);
                }
            } else {
                ((BrowseViewModel)viewModel).browseSet.setNodeDescripiotn(resultSet.getNodeDescription());
            }
            //if TrackChunkDesc  is not null..
            if (((BrowseViewModel)viewModel).browseSet.getTrackChunkDesc() != null) {
                if (resultSet.getTrackChunkDesc() != null) {
                    // Unlike the node branch, this replaces the track instances inside the
                    // existing track chunk rather than building a new chunk. The instance count
                    // again comes from the new page.
                    TrackInstances trackInstances = new TrackInstances();

                    //merge the complete TrackInstance Array ..
                    TrackInstance[] aInstaceArray = ArrayUtils.addAll(((BrowseViewModel)viewModel).browseSet.getTrackChunkDesc().getTrackInstances().getInstanceList(), resultSet.getTrackChunkDesc().getTrackInstances().getInstanceList());
                    trackInstances.setInstanceCount(resultSet.getTrackChunkDesc().getTrackInstances().getInstanceCount());
                    trackInstances.setInstanceList(aInstaceArray);
                    ((BrowseViewModel)viewModel).browseSet.getTrackChunkDesc().setTrackInstances(trackInstances);
                }
            } else {
                ((BrowseViewModel)viewModel).browseSet.setTrackChunkDesc(resultSet.getTrackChunkDesc());
            }
        } else if (((BrowseViewModel)viewModel).browseSet == null) {
            //if this is the first data set INIT the ResultSet.. else re-append the data sets..
            ((BrowseViewModel)viewModel).browseSet = resultSet;
        }

        if (isHeaderVisible()) {
            reinitializeHeader();
        }

        int resultCount = 0;

        if (resultSet != null) {
            if (resultSet.getNodeDescription() != null) {
                ItemDescription[] aInstanceArray = null;
                if (resultSet.getNodeDescription().getItems() != null)
                    aInstanceArray = resultSet.getNodeDescription().getItems().getItemsList();

                resultCount = aInstanceArray != null ? aInstanceArray.length : 0;
            } else if (resultSet.getTrackChunkDesc() != null) {
                TrackInstance[] aInstanceArray = null;
                if (resultSet.getTrackChunkDesc().getTrackInstances() != null)
                    aInstanceArray = resultSet.getTrackChunkDesc().getTrackInstances().getInstanceList();

                resultCount = aInstanceArray != null ? aInstanceArray.length : 0;
            }
        }
        return resultCount;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The view is inflated without a parent, so it takes no layout params from the container.
        TextView emptyView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyView.setText(getNoContentMessage());
        return emptyView;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int limit, int offset) {
        // Each load gets a new task that takes no limit or offset. What it fetches depends only on
        // what `getBrowseString` and `getBrowseSubString` return when it runs.
        return new BrowseTask();
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String dataSetKey) {
        noContentMessage = savedInstanceState.getString("com.solrovia.playfi.amazon.ui.widget.extra.no_content_message");
        isFirstCall = savedInstanceState.getBoolean("com.solrovia.playfi.amazon.ui.widget.extra_is_first_call");
        // The playlist name key is absent when the name was empty at save time. In that case the
        // current value is left untouched.
        if (savedInstanceState.containsKey("com.solrovia.playfi.amazon.ui.widget.extra_playlist_name")) {
            playlistName = savedInstanceState.getString("com.solrovia.playfi.amazon.ui.widget.extra_playlist_name");
        }
        if (savedInstanceState.containsKey("com.solrovia.playfi.amazon.extra.container_id")) {
            containerId = savedInstanceState.getString("com.solrovia.playfi.amazon.extra.container_id", "");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_play:
                // Play-all uses only the merged node items. Pure track-chunk data is not played
                // here.
                if ((((BrowseViewModel)viewModel).browseSet != null) && (((BrowseViewModel)viewModel).browseSet
                        .getNodeDescription() != null) && (((BrowseViewModel)viewModel).browseSet.getNodeDescription().getItems()
                        != null) && (((BrowseViewModel)viewModel).browseSet.getNodeDescription().getItems().getItemsList() != null)) {
                    ArrayList aPlyList = new ArrayList<>();
                    Bundle bundle;
                    // Non-null playables are collected in list order, and items without a playable
                    // are skipped. The menu action is consumed even when the guard fails and
                    // nothing is played.
                    for (ItemDescription aItem : ((BrowseViewModel)viewModel).browseSet.getNodeDescription().getItems().getItemsList()) {
                        if (aItem != null) {
                            if(aItem.getPlayable() != null)
                                aPlyList.add(aItem.getPlayable());
                        }
                    }
                    bundle = new Bundle();
                    bundle.putSerializable("com.solrovia.playfi.amazon.extra.playable", aPlyList);
                    ContainerInfo2 containerInfo = new ContainerInfo2(playlistName, containerId, albumImageUrl);
                    bundle.putSerializable("com.solrovia.playfi.amazon.extra.container_info", containerInfo);
                    AmazonPlaybackManager.getInstance().playContent(AmazonConfig.ContentMode.PLAYALL, bundle, getBroadcastManager());
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * This performs one browse request off the main thread. It keeps the fetched set in a field so
     * that `onPostExecute` can read its errors and paging data, and it reads and writes the outer
     * fragment's state directly.
     */
    private class BrowseTask extends PriorityTask<Void, Void, AmazonErrorEnum> {

        private BrowseSuperSet browseSet;

        BrowseTask() { }

        @Override
        protected AmazonErrorEnum doInBackground(Void... params) {

            AmazonErrorEnum amazonErrorEnum = AmazonErrorEnum.SUCCESS;

            try {
                // This local variable shadows the field. The field is assigned only when the fetch
                // returned a non-null set.
                BrowseSuperSet browseSet = fetchBrowseSet();
                if (browseSet != null) {
                    this.browseSet = browseSet;
                    // A server error counts only when its brief or its error string is non-empty.
                    // A server error takes precedence over a base-URL change.
                    if (this.browseSet.getServerError() != null  && (this.browseSet.getServerError().getBrief().length() > 0 || this.browseSet.getServerError().getErrorString().length() > 0)) {
                        amazonErrorEnum = AmazonErrorEnum.AMAZON_REQ_ERROR_FAILED;
                    }  else if(browseSet.getIsBaseUrlChanged()){
                        amazonErrorEnum = AmazonErrorEnum.PLAYFI_AMAZON_BASEURL_CHANGED;
                    }
                }
            } catch (AmazonException e) {
                // The field stays null here, so `onPostExecute` sees no set for thrown errors.
                amazonErrorEnum = e.getErrorEnum();
            }

            return amazonErrorEnum;
        }

        @Override
        protected void onPostExecute(AmazonErrorEnum amazonErrorEnum) {
            // Errors are handled only for non-root requests. A failed root request falls through
            // to the success branch below, which posts an empty set with `NoMoreData` set to true
            // so the root screen still finishes loading.
            if ((amazonErrorEnum != AmazonErrorEnum.SUCCESS) && (isFirstCall == false)) {
                if(amazonErrorEnum ==  AmazonErrorEnum.PLAYFI_AMAZON_BASEURL_CHANGED){
                    // This broadcast asks the receiving side to clean up and issue a fresh Amazon
                    // request against the changed base URL.
                    Logger.debug(logTag, "AMAZON  PLAYFI_AMAZON_BASEURL_CHANGED .. cleanup urself and make a fresh Amazon request");
                    Intent playerIntent = new Intent();
                    playerIntent.setAction("com.solrovia.playfi.amazon.baseurl_changed_intent_action");
                    getBroadcastManager().sendBroadcast(playerIntent);
                }
                else if (amazonErrorEnum == AmazonErrorEnum.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED) {
                    Logger.debug(logTag, "AMAZON PLAYFI_AMAZON_AUTHENTICATION_REQUIRED ");
                    AmazonBrowseFragment.this.openLoginFragment();
                } else if (amazonErrorEnum == AmazonErrorEnum.AMAZON_REQ_ERROR_FAILED) {
                    /**
                     * For Custom Messages...
                     */
                    if (this.browseSet.getServerError() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("com.solrovia.playfi.amazon.playback_error_reporting_dialog", this.browseSet.getServerError());
                        intent.setAction("com.solrovia.playfi.amazon.on_browse_failure");
                        getBroadcastManager().sendBroadcast(intent);
                    }
                    /**
                     * For Navigation Node ...
                     */
                    else if (this.browseSet.getNodeDescription() != null && this.browseSet.getNodeDescription().getItems() != null && this.browseSet.getNodeDescription().getItems().getItemsList() != null &&
                            this.browseSet.getNodeDescription().getItems().getItemsList()[0].getPlayable() != null  && this.browseSet.getNodeDescription().getItems().getItemsList()[0].getPlayable().getTrackDefinition() != null &&
                            this.browseSet.getNodeDescription().getItems().getItemsList()[0].getPlayable().getTrackDefinition().getError() != null) {
                        Intent intent = new Intent();
                        com.solrovia.playfi.sdk.amazon.Error error = this.browseSet.getNodeDescription().getItems().getItemsList()[0].getPlayable().getTrackDefinition().getError();
                        intent.putExtra("com.solrovia.playfi.amazon.playback_error_reporting_dialog", error);
                        intent.setAction("com.solrovia.playfi.amazon.on_browse_failure");
                        getBroadcastManager().sendBroadcast(intent);
                    }
                    /**
                     * For PlayList...
                     */
                    else if (this.browseSet.getTrackChunkDesc() != null && this.browseSet.getTrackChunkDesc().getTrackInstances() != null && this.browseSet.getTrackChunkDesc().getTrackInstances().getInstanceList() != null &&
                            this.browseSet.getTrackChunkDesc().getTrackInstances().getInstanceList()[0].getTrackDefinition() != null && this.browseSet.getTrackChunkDesc().getTrackInstances().getInstanceList()[0].getTrackDefinition().getError() != null) {
                        Intent intent = new Intent();
                        com.solrovia.playfi.sdk.amazon.Error error = this.browseSet.getTrackChunkDesc().getTrackInstances().getInstanceList()[0].getTrackDefinition().getError();
                        intent.putExtra("com.solrovia.playfi.amazon.playback_error_reporting_dialog", error);
                        intent.setAction("com.solrovia.playfi.amazon.on_browse_failure");
                        getBroadcastManager().sendBroadcast(intent);
                    }
                } else if (amazonErrorEnum == AmazonErrorEnum.AMAZON_REQ_ERROR_BAD_REQ || amazonErrorEnum == AmazonErrorEnum.AMAZON_REQ_METHOD_NOT_ALLOWED  || amazonErrorEnum == AmazonErrorEnum.AMAZON_REQ_ERROR_FORBIDDEN ||
                        amazonErrorEnum == AmazonErrorEnum.AMAZON_REQ_ERROR_UN_AUTH || amazonErrorEnum == AmazonErrorEnum.PLAYFI_AMAZON_INVALID_REQUEST || amazonErrorEnum == AmazonErrorEnum.AMAZON_REQ_ERROR_SERVER_ERR) {
                    // When pages are already loaded, an empty set with `NoMoreData` set to true is
                    // posted so paging stops and the loaded rows stay. Otherwise the error code
                    // goes to the browse fragment.
                    if (((BrowseViewModel)viewModel).browseSet != null) {
                        Intent i = new Intent(getSecondActionName());
                        BrowseSuperSet resultSet = new BrowseSuperSet();
                        i.putExtra("ResultSet", resultSet);
                        i.putExtra("NoMoreData", true);
                        getBroadcastManager().sendBroadcast(i);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.amazon.browse_fragment");
                        intent.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", amazonErrorEnum);
                        getBroadcastManager().sendBroadcast(intent);
                    }
                } else if (amazonErrorEnum == AmazonErrorEnum.OPERATION_TIMED_OUT || amazonErrorEnum == AmazonErrorEnum.SSL_ERROR || amazonErrorEnum == AmazonErrorEnum.CONNECTION_FAILED
                        || amazonErrorEnum == AmazonErrorEnum.COULD_NOT_RESOLVE_HOST || amazonErrorEnum == AmazonErrorEnum.PLAYFI_AMAZON_BROWSE_REQUEST_FAILED) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.amazon.error_dialog_fragment_intent_action");
                    intent.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", amazonErrorEnum);
                    getBroadcastManager().sendBroadcast(intent);
                } else {
                    // Any other error code is posted under the first action name.
                    Intent intent = new Intent();
                    intent.setAction(getFirstActionName());
                    intent.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", amazonErrorEnum);
                    getBroadcastManager().sendBroadcast(intent);
                }
            } else {
                boolean noMoreData = false;
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                // A null set is replaced by an empty one only on the root request. A non-root
                // success with no set posts a null "ResultSet" and `NoMoreData` set to false.
                if(browseSet == null) {
                    if(isFirstCall) {
                        browseSet = new BrowseSuperSet();
                        noMoreData = true;
                    }
                }

                intent.putExtra("ResultSet", browseSet);
                if (browseSet != null && browseSet.getNodeDescription() != null) {
                    if (browseSet.getNodeDescription().getItems() != null ) {
                        // The name is refreshed before the broadcast goes out, so the header
                        // re-initialized in `getResultCode` shows this page's title.
                        playlistName = browseSet.getNodeDescription().getSelfSummary().getTitle();
                        // A next-page path feeds the paging hooks. Without one, paging ends. Pages
                        // without node items never set `NoMoreData` here.
                        if (browseSet.getNodeDescription().getNextPage() != null) {
                            AtomicReference<String> title = new AtomicReference<>();
                            String nextPageToken = amazonManager.parseChunkPath(browseSet.getNodeDescription().getNextPage(), title);
                            onPageTitle(title.get());
                            onNextPageToken(nextPageToken == null ? "" : nextPageToken);
                        } else {
                            noMoreData = true;
                        }
                    }
                }
                intent.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * The first pass decides `hasArt` once for the whole list, so every node row in the list uses
     * the same art or no-art layout. The second pass builds the rows and delegates items that have
     * a track definition to `addTrackItem`.
     */
    private void addNodeItems(NavigationNodeDescription nodeDescription, ArrayList<ListItem2> aItemArr) {

        ItemDescription[] aInstanceArr = nodeDescription.getItems().getItemsList();
        if (aInstanceArr !=  null) {
            boolean hasArt = false;
            for (ItemDescription aInstance : aInstanceArr) {
                if (aInstance != null) {
                    if (aInstance.getImageInfo() != null || aInstance.getImageUrl() != null) {
                        hasArt = true;
                        break;
                    }
                }
            } // end of for
            for (ItemDescription aInstance: aInstanceArr) {
                if (aInstance != null) {
                    boolean hasSubtext = StringUtils.isNotEmpty(aInstance.getSubTitle()) || StringUtils.isNotEmpty(aInstance.getArtistName());
                    String title = aInstance.getItemLabel();

                    if (aInstance.getPlayable()!= null && aInstance.getPlayable().getTrackDefinition()!= null) {
                        addTrackItem(aInstance, aItemArr);
                    } else {
                        ListItem2 item;
                        // Root-level rows are plain text and get no subtext, art or icon.
                        if (isFirstCall == true) {
                            item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                        } else {
                            /**
                             * For Node Items Case
                             */
                            if (hasArt) {
                                if (hasSubtext) {
                                    item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
                                } else {
                                    item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON);
                                }
                                // The sort-order slot carries a drawable id chosen by item kind. A
                                // playable without a summary gets the station drawable, an item
                                // with both gets the track drawable, and anything else gets the
                                // genre container drawable.
                                if(aInstance.getNavigationNodeSummary() == null && aInstance.getPlayable() != null) {
                                    item.setSortOrder(R.drawable.amazon_station_small);
                                } else if(aInstance.getNavigationNodeSummary() != null && aInstance.getPlayable() != null) {
                                    item.setSortOrder(R.drawable.amazon_track_small);
                                } else {
                                    item.setSortOrder(R.drawable.amazon_genre_container_small);
                                }
                                // The image source is the image info URI first, then the plain
                                // image URL, then an empty string.
                                String url = aInstance.getImageInfo() != null ? aInstance.getImageInfo().getUri()
                                        : aInstance.getImageUrl() != null ? aInstance.getImageUrl() : "";
                                item.setTag(url);
                            } else {
                                if (hasSubtext) {
                                    item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);
                                } else {
                                    item = new ListItem2(ListItemType.LIST_ITEM_TEXT_PLAYICON);
                                }
                            }

                            if (hasSubtext) {
                                // Subtitle is preferred, and the artist name is used when isEmpty
                                // holds for it.
                                String subText = aInstance.getSubTitle();
                                if (StringUtils.isEmpty(subText)) {
                                    subText = aInstance.getArtistName();
                                }
                                item.setLabel(subText);
                            }
                        }
                        item.setTitle(title);
                        // De-emphasized rows are still added but cannot take focus.
                        if (aInstance.isDeEmphasize()) {
                            item.setFocusable(false);
                        }
                        // The `ItemDescription` is attached so that `onItemClick3` and
                        // `onItemPreview` can use it.
                        item.setData(aInstance);
                        aItemArr.add(item);
                    }
                }
            } // end of for
        }

    }

    @Override
    protected List<ListItem2> buildItems(Object data) {

        if (!(data instanceof BrowseSuperSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than BrowseSuperSet");
        }

        ArrayList <ListItem2> itemArr = new ArrayList<>();
        BrowseSuperSet browseSuperSet = (BrowseSuperSet)data;
        NavigationNodeDescription nodeDescription = browseSuperSet.getNodeDescription();

        if (nodeDescription != null && nodeDescription.getItems() != null) {
            // Only the first display tag is checked. An INLINE node becomes a header row per
            // category followed by that category's items, and a node with any other first tag
            // produces no item rows. A node with no display tags is rendered flat.
            if (nodeDescription.getDisplayTagArray() != null && nodeDescription.getDisplayTagArray().length > 0) {
                String displayType = nodeDescription.getDisplayTagArray()[0];
                if (displayType.equals(AmazonPlaybackManager.ListDisplayType.INLINE.name())){
                    //Amazon ItemDescription[]
                    ItemDescription[] items = nodeDescription.getItems().getItemsList();
                    for (ItemDescription anItem : items) {
                        NavigationNodeSummary summary = anItem.getNavigationNodeSummary();
                        // An inline item without a summary carries the message to show instead of the list
                        if (summary == null) {
                            // This returns at once: header rows already added are kept, the
                            // remaining items are skipped, and the Settings row is not appended
                            // even on a root request.
                            noContentMessage = anItem.getItemLabel();
                            refreshEmptyView();
                            return itemArr;
                        } else {
                            //Category Title..
                            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                            item.setTitle(summary.getTitle());
                            itemArr.add(item);
                            addNodeItems(summary.getNavigationNodeDescription(), itemArr);
                        }
                    }
                }
            } else {
                addNodeItems(nodeDescription, itemArr);
            }
        }

        // The root list always ends with a Settings row. Its data is an `AmazonSettingsFragment`
        // instance that `onItemClick3` recognizes by type.
        if (isFirstCall) {
            ListItem2 settings = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            settings.setTitle(getContext().getString(R.string.Settings));
            settings.setData(new AmazonSettingsFragment());
            itemArr.add(settings);
        }
        return itemArr;
    }

    /**
     * Playlist tracks get rows without art, with the artist name as the only subtext. Other tracks
     * get art rows labelled "artist / album". For example, artist "A" with album "B" gives "A /
     * B", and an empty artist with album "B" gives "B".
     */
    private void addTrackItem(ItemDescription aInstance, ArrayList <ListItem2> itemArr) {

        TrackDefinition aTrackDefinition = aInstance.getPlayable().getTrackDefinition();
        String title = aTrackDefinition.getTitle();
        String artUrl = aTrackDefinition.getImageInfo() != null ? aTrackDefinition.getImageInfo().getUri()
                : aTrackDefinition.getImageUrl() != null ? aTrackDefinition.getImageUrl() : "";
        String ArtistStr = aTrackDefinition.getArtistName();
        String AlbumStr = aTrackDefinition.getAlbumName();

        boolean hasSubtext = StringUtils.isNotEmpty(ArtistStr);
        ListItem2 item = null;
        if (getBrowseType() == ContainerType.PLAYLIST) {
            if (hasSubtext) {
                item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);
                item.setLabel(ArtistStr);
            } else {
                item = new ListItem2(ListItemType.LIST_ITEM_TEXT_PLAYICON);
            }

        } else {

            if (hasSubtext == true || AlbumStr.trim().length() > 0) {
                item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
                if (ArtistStr.trim().length() > 0 && AlbumStr.trim().length() > 0) {
                    item.setLabel(ArtistStr + " / " + AlbumStr);
                } else if (ArtistStr.trim().length() > 0) {
                    item.setLabel(ArtistStr);
                } else if (AlbumStr.trim().length() > 0) {
                    item.setLabel(AlbumStr);
                }
            } else {
                item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON);
            }
            item.setSortOrder(R.drawable.amazon_track_small);
            item.setTag(artUrl);
        }
        item.setTitle(title);
        item.setData(aInstance);
        itemArr.add(item);
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 data) {

        // An item with a navigation summary opens a deeper browse screen. An item with only a
        // playable is played as a track or as a station, and the Settings row sends its own
        // broadcast.
        if (data.getData() instanceof ItemDescription) {
            ItemDescription aInstance = (ItemDescription) data.getData();
            if (aInstance.getNavigationNodeSummary() != null) {
                Logger.debug("AMAZON",  " CLICKED PRODUCTION PATH  getBrowseString() = "+ getBrowseString()+ " getDescription() = " + aInstance.getNavigationNodeSummary().getDescription());
            }
            if (aInstance.getNavigationNodeSummary() != null) {

                Intent browseIntent = new Intent();
                String navigationPath =  aInstance.getNavigationNodeSummary().getDescription();
                String browsePath = aInstance.getNavigationNodeSummary().getBrowsePath();
                AtomicReference<String> title = new AtomicReference<String>();
                // parseChunkPath also fills title, which becomes the next screen's title.
                String accessToken =  amazonManager.parseChunkPath(navigationPath, title);
                if (StringUtils.isNotEmpty(accessToken)) {
                    if (browsePath.contains("?keywords=")) {
                        int position1 = browsePath.indexOf("?keywords=");
                        browsePath = browsePath.substring(0, position1);
                    }
                    browsePath = browsePath + accessToken;
                }

                browseIntent.putExtra("com.solrovia.playfi.amazon.extra.desc_item_title", title.get());
                browseIntent.putExtra("com.solrovia.playfi.amazon.extra.browse_node_path", browsePath);

                // The next screen's container id is the same final browse path. `onItemPreview`
                // matches that id against the manager's browse context id.
                browseIntent.putExtra("com.solrovia.playfi.amazon.extra.container_id", browsePath);
                if (StringUtils.isNotEmpty(aInstance.getSubTitle())) {
                    browseIntent.putExtra("com.solrovia.playfi.amazon.extra.artist_name", aInstance.getSubTitle());
                } else if (StringUtils.isNotEmpty(aInstance.getArtistName())) {
                    browseIntent.putExtra("com.solrovia.playfi.amazon.extra.artist_name", aInstance.getArtistName());
                }

                ContainerType browseType = ContainerType.NODE;
                // Any playable on a navigable item makes the next screen a playlist, which shows
                // its header and play menu.
                if (aInstance.getPlayable() != null) {
                    browseType = ContainerType.PLAYLIST;
                }

                browseIntent.putExtra("com.solrovia.playfi.amazon.extra.skip_this_fragment", false);
                browseIntent.putExtra("com.solrovia.playfi.amazon.extra.station_name", "");
                browseIntent.putExtra("com.solrovia.playfi.amazon.extra.station_id", "");
                browseIntent.putExtra("com.solrovia.playfi.amazon.extra.browse_type", browseType);
                // The album image uses only the image info URI, and falls back to an empty string.
                browseIntent.putExtra("com.solrovia.playfi.amazon.extra.album_image_url", aInstance.getImageInfo() != null ? aInstance.getImageInfo().getUri() : "");
                browseIntent.putExtra("com.solrovia.playfi.amazon.action_bar_title", data.getTitle());
                browseIntent.setAction("com.solrovia.playfi.amazon.item.browse_node");
                getBroadcastManager().sendBroadcast(browseIntent);

            } else if (aInstance.getNavigationNodeSummary() == null && aInstance.getPlayable() != null) {

                Logger.debug("AMAZON",  " NavigationNodeSummary() is null ");

                if (aInstance.getPlayable() != null) {

                    if (aInstance.getPlayable().getTrackDefinition() != null) {

                        Logger.debug("AMAZON",  " Seems Track data is clicked ");

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("com.solrovia.playfi.amazon.extra.playable" ,aInstance.getPlayable());
                        ContainerInfo2 containerInfo = new ContainerInfo2(playlistName, containerId, albumImageUrl);
                        bundle.putSerializable("com.solrovia.playfi.amazon.extra.container_info", containerInfo);
                        AmazonPlaybackManager.getInstance().playContent(AmazonConfig.ContentMode.PLAYABLE, bundle, getBroadcastManager());
                    } else if (aInstance.getPlayable().getNaturalTrackPointer() != null) {

                        Logger.debug("AMAZON",  " Seems Stations data is clicked ");
                        // When this same station is already playing or paused in the current zone,
                        // its now-playing screen opens instead of restarting playback.
                        if (playerManager.isPlaying(deviceSettings.getCurrentZone()) || playerManager.isPaused(deviceSettings.getCurrentZone())) {
                            if (playerManager.getSourceKind(deviceSettings.getCurrentZone()) == MediaSourceType.AMAZON_RADIO && amazonManager.getContainerInfo() != null && amazonManager.getContainerInfo().getId() != null && amazonManager.getContainerInfo().getId().equalsIgnoreCase(aInstance.getPlayable().getSelf())) {
                                openRadioNowPlaying();
                                return;
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("com.solrovia.playfi.amazon.extra.playable", aInstance.getPlayable());

                        // The previous `albumImageUrl` is kept when the station has no image info.
                        albumImageUrl = aInstance.getImageInfo() != null ? aInstance.getImageInfo().getUri() : albumImageUrl;
                        ContainerInfo2 containerInfo2 = new ContainerInfo2(playlistName, containerId, albumImageUrl);
                        bundle.putSerializable("com.solrovia.playfi.amazon.extra.container_info", containerInfo2);
                        AmazonPlaybackManager.getInstance().playContent(AmazonConfig.ContentMode.RADIO, bundle, getBroadcastManager());
                    }
                }
            }
        } else if (data.getData() instanceof AmazonSettingsFragment) {
            // The settings screen is opened by broadcast rather than by running the stored
            // fragment instance.
            Logger.debug("AMAZON",  " SettingsFragment is clicked ");
            Intent settingsIntent = new Intent();
            settingsIntent.setAction("com.solrovia.playfi.amazon.settings_fragment");
            getBroadcastManager().sendBroadcast(settingsIntent);
        }
    }

    /**
     * This asks the host to show the Amazon login screen. It is used when a browse request reports
     * that authentication is required.
     */
    private void openLoginFragment() {
        Intent broadcast = new Intent();
        broadcast.setAction("com.solrovia.playfi.amazon.login_fragment");
        getBroadcastManager().sendBroadcast(broadcast);
    }


    /**
     * This opens the radio now-playing screen without skipping it.
     */
    private void openRadioNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.radio_now_playing_fragment");
        intent.putExtra("com.solrovia.playfi.amazon.extra.skip_this_fragment", false);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only playlist screens get the play menu. Its play action is handled in
        // `onOptionsItemSelected` as play-all.
        if (getBrowseType() == ContainerType.PLAYLIST) {
            inflater.inflate(R.menu.amazon_playlist_play_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
}
