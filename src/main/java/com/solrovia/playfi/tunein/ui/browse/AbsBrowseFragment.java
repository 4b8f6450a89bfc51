/*
 * Lists TuneIn browse results and reacts to taps and menus on them, handing most actions to other
 * screens as local broadcasts. A LoadBrowseTask made by createBackgroundTask fetches a
 * CommonDataSet off the main thread, either the favorites browse data or a browse by the
 * subclass's id and request type. It then broadcasts success with the set, or failure with an
 * error code. getResultCode stores or appends a received set in the shared TuneInViewModel, which
 * getSavedResult reads and buildItems turns into header and child rows. onAttach must run before
 * any row preview or tap, since those read the player, session and TuneIn singletons it fetches.
 */
package com.solrovia.playfi.tunein.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.tunein.Behaviors;
import com.solrovia.playfi.sdk.tunein.BrowseDataSet;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sdk.tunein.CommonDataSet;
import com.solrovia.playfi.sdk.tunein.Item;
import com.solrovia.playfi.sdk.tunein.MoreDataSet;
import com.solrovia.playfi.sdk.tunein.TuneInConstants;
import com.solrovia.playfi.sdk.tunein.TuneInErrorCode;
import com.solrovia.playfi.sdk.tunein.TuneInException;
import com.solrovia.playfi.sdk.tunein.TuneInManager;
import com.solrovia.playfi.tunein.ui.AlertDialogFragment;
import com.solrovia.playfi.tunein.viewmodel.TuneInViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for TuneIn browse fragments. Displays the contents of a CommonDataSet in a list view.
 */
public abstract class AbsBrowseFragment extends TuneInBaseFragment {

    private static final String LOG_TAG = AbsBrowseFragment.class.getSimpleName();

    /**
     * SDK TuneIn singleton set in onAttach; fetchDataSet browses or reads favorites through it,
     * and onItemPreview reads its current child.
     */
    protected com.solrovia.playfi.sdk.tunein.TuneInManager tuneInManager;

    /**
     * Player and session singletons set in onAttach; the player is queried per current zone for
     * play state and source kind.
     */
    private PlayerManager sourceManager;
    private AppSession appSession;
    /**
     * Text of the empty view, set in onCreate on first creation and carried through saveResults
     * and restoreResults; it is null if neither has run when createEmptyView reads it.
     */
    protected String emptyMessage;

    /**
     * This id and getContentType() are passed to tuneInManager.browse whenever favorites mode is
     * off; favorites mode uses neither.
     */
    protected abstract String getBrowseId();

    protected abstract TuneInConstants.TuneInRequestType getContentType();

    /**
     * Favorites mode switches the fetch to the stored favorites browse data, the empty message,
     * the child row style and the long-press action to an unfavorite dialog.
     */
    protected abstract boolean isFavoritesMode();

    /**
     * Runs one load: fetchDataSet in the background, then on completion a success or failure
     * broadcast. Each createBackgroundTask call makes a fresh instance.
     */
    private class LoadBrowseTask extends PriorityTask<Void, Void, TuneInErrorCode> {
        /**
         * Set only when fetchDataSet returns normally; stays null after a TuneInException.
         */
        private CommonDataSet sResult;

        @Override
        protected TuneInErrorCode doInBackground(Void... params) {
            // Starts as success, so a fetch that throws nothing reports success even if the
            // returned set is null.
            TuneInErrorCode tuneInErrorCode = TuneInErrorCode.PLAYFI_TUNEIN_SUCCESS;
            try {
                sResult = fetchDataSet();
            }catch(TuneInException ex){
                ex.printStackTrace();
                // The exception's own code becomes the task result and then the failure
                // broadcast's extra.
                tuneInErrorCode = ex.getTuneInErrorEnum();
            }
            return tuneInErrorCode;
        }

        @Override
        protected void onPostExecute(TuneInErrorCode tuneInErrorCode){
            super.onPostExecute(tuneInErrorCode);
            if(tuneInErrorCode == TuneInErrorCode.PLAYFI_TUNEIN_SUCCESS) {
                Intent successIntent = new Intent();
                successIntent.setAction(getSecondActionName());
                successIntent.putExtra("ResultSet", sResult);
                // True when any link down to the next paging value is missing or that value is
                // empty; e.g. a next value of "p2" gives false, while a null or empty next gives
                // true.
                boolean noMoreData = (sResult == null || sResult.getMoreDataSet() == null || sResult.getMoreDataSet().getPaging() == null || TextUtils.isEmpty(sResult.getMoreDataSet().getPaging().getNext()));
                if(!noMoreData){
                    // The next page is requested at once, before this page is broadcast, so pages
                    // keep loading until paging has no next value.
                    loadNextPage(sResult.getMoreDataSet().getPaging().getNext());
                    successIntent.putExtra("NoMoreData", false);
                }else {
                    successIntent.putExtra("NoMoreData", true);
                }
                // Receivers get the set under "ResultSet", the extra getResultCode reads to store
                // or append it.
                getBroadcastManager().sendBroadcast(successIntent);
            }else{
                Intent failIntent = new Intent();
                failIntent.setAction(getFirstActionName());
                // The error code goes under the key that handleBroadcast checks; without it
                // handleBroadcast shows only a generic failure toast.
                failIntent.putExtra("com.solrovia.playfi.tunein.extras.error_code_enum", tuneInErrorCode);
                getBroadcastManager().sendBroadcast(failIntent);
            }
        }
    }
    /**
     * Called from LoadBrowseTask with the next paging value whenever one exists, ahead of that
     * page's success broadcast.
     */
    protected abstract void loadNextPage(String nextPage);

    /**
     * Action names used by LoadBrowseTask: this one for a successful load, getFirstActionName for
     * a failed one.
     */
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tunein.browse_load_success_intent_action";
    }

    @Override
    protected String getFirstActionName(){
        return "com.solrovia.playfi.tunein.browse_load_fail_intent_action";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onItemPreview and onChildSelected call sourceManager and appSession without null checks,
        // so they depend on this having run.
        tuneInManager = com.solrovia.playfi.sdk.tunein.TuneInManager.getInstance();
        sourceManager = PlayerManager.getInstance();
        appSession = AppSession.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A first creation picks the message from the mode; otherwise emptyMessage is left for
        // restoreResults to fill from the key saveResults writes.
        if (savedInstanceState == null) {
            if (isFavoritesMode()) {
                emptyMessage = getString(R.string.No_Favorites_Found);
            } else {
                emptyMessage = getString(R.string.No_Results_Found);
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() { return true; }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_TuneIn;
    }

    /**
     * Returns the view model's set, which setDataSet and getResultCode fill; buildItems accepts
     * only a CommonDataSet.
     */
    @Override
    protected Object getSavedResult() {
        return ((TuneInViewModel)viewModel).commonDataSet;
    }

    /**
     * Reports true only when the current zone is playing or paused a TuneIn station or podcast,
     * the row's Child has the same guide id as tuneInManager's current child, and its default
     * behaviour action is "Play". Any other case, including no current child, gives false.
     */
    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {
        boolean returnValue = false;

        Child child = (Child)item.getData();

        if((sourceManager.isPlaying(appSession.getCurrentZone()) || sourceManager.isPaused(appSession.getCurrentZone())) && (sourceManager.getSourceKind(appSession.getCurrentZone()) == MediaSourceType.TUNEIN_PODCAST || sourceManager.getSourceKind(appSession.getCurrentZone()) == MediaSourceType.TUNEIN_STATION)) {
            Child currentChild = tuneInManager.getCurrentChild();
            if(currentChild != null && child.getGuideId().equals(currentChild.getGuideId()) && child.getBehaviors() != null && child.getBehaviors().getDefaultBehaviourActionString().equals("Play")){
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * Favorites mode wraps tuneInManager.getBrowseData() in a new CommonDataSet with only its
     * browse data set assigned; otherwise the browse result is returned as it comes.
     */
    protected CommonDataSet fetchDataSet() throws TuneInException {
        CommonDataSet sResults = new CommonDataSet();
        if(isFavoritesMode()){
            sResults.setBrowseDataSet(tuneInManager.getBrowseData());
        }else {
            sResults = tuneInManager.browse(getBrowseId(), getContentType());
        }
        return sResults;
    }

    /**
     * Long press: in favorites mode any Child opens the unfavorite dialog. Outside it, Topic and
     * AudioClip children open the details dialog. Everything else, including rows without data,
     * goes to the base class.
     */
    @Override
    protected boolean onItemContextOpen(ListItem2 item, int position){
        Child child = (Child)item.getData();
        if(child != null) {
            if (isFavoritesMode()) {
                showUnfavoriteDialog(String.valueOf(item.getTitle()), child);
                return true;
            }else {
                if(child.getType().equals("Topic") || child.getType().equals("AudioClip")) {
                    showItemDetails(child);
                    return true;
                }
            }
        }
        return super.onItemContextOpen(item, position);
    }

    @Override
    protected int getDefaultLimit() {
        return 0;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return TuneInViewModel.class;
    }

    /**
     * A station counts as already playing when the now-playing details' primary id equals the
     * child's guide id, and a podcast when the now-playing secondary id does. Only then is the
     * matching now-playing screen launched; otherwise the UI-package TuneInManager starts a fetch
     * for the child and its type.
     */
    private void onChildSelected(Child child) {

       String type = child.getType();
        boolean launchCurrentlyPlaying = false;
        boolean stationPlaying = false;
        boolean podcastPlaying = false;

        // Both checks apply only while the current zone is playing or paused; a stopped zone
        // always leads to startFetch.
        if((sourceManager.isPlaying(appSession.getCurrentZone()) || sourceManager.isPaused(appSession.getCurrentZone()))){
            if(sourceManager.getSourceKind(appSession.getCurrentZone()) == MediaSourceType.TUNEIN_STATION && TuneInManager.getInstance().getNowPlayingDetails() != null && (TuneInManager.getInstance().getNowPlayingDetails().getPrimaryId().equals(child.getGuideId()))){
                stationPlaying = true;
            } else if(sourceManager.getSourceKind(appSession.getCurrentZone()) == MediaSourceType.TUNEIN_PODCAST && TuneInManager.getInstance().getNowPlaying() != null && (TuneInManager.getInstance().getNowPlaying().getSecondaryId().equals(child.getGuideId()))){
                podcastPlaying = true;
            }
        }

        if(stationPlaying){
            launchCurrentlyPlaying = true;
            launchNowPlaying( true);
        } else if(podcastPlaying){
            launchCurrentlyPlaying = true;
            launchNowPlaying( false);
        }

        if (!launchCurrentlyPlaying) {
            com.solrovia.playfi.tunein.ui.TuneInManager.getInstance().startFetch(child, type, getBroadcastManager());
        }
    }

    /**
     * Broadcasts the station or podcast now-playing action for whichever receiver handles it.
     */
    private void launchNowPlaying( boolean isStation) {

        Intent intent = new Intent();
        if(isStation) {
            intent.setAction("com.solrovia.playfi.tunein.launch_now_playing_station");
        }else{
            intent.setAction("com.solrovia.playfi.tunein.launch_now_playing_podcast");
        }
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Replaces the view model's set outright; getResultCode uses this when nothing with a more
     * data set is stored yet.
     */
    public void setDataSet(CommonDataSet dataSet) {
        ((TuneInViewModel)viewModel).commonDataSet = dataSet;
    }

    /**
     * Maps a TuneIn image key to a menu drawable. A null or empty key, or any key not listed,
     * gives -1; e.g. "news" gives the news icon and "radio" gives -1.
     */
    private int getIconDrawableId(String name){
        int drawableId = -1;

        if(StringUtils.isNotEmpty(name)) {
            switch (name) {
                case "bubble":
                    drawableId = R.drawable.tunein_main_menu_language;
                    break;
                case "location":
                    drawableId = R.drawable.tunein_main_menu_location;
                    break;
                case "microphone":
                    drawableId = R.drawable.tunein_main_menu_talk;
                    break;
                case "news":
                    drawableId = R.drawable.tunein_main_menu_news;
                    break;
                case "note":
                    drawableId = R.drawable.tunein_main_menu_music;
                    break;
                case "trophy":
                    drawableId = R.drawable.tunein_main_menu_sports;
                    break;
                case "hot":
                    drawableId = R.drawable.tunein_main_menu_trending;
                    break;
                case "podcasts":
                    drawableId = R.drawable.tunein_main_menu_podcasts;
                    break;
                case "clock":
                    drawableId = R.drawable.tunein_main_menu_recents;
                    break;
                case "local":
                    drawableId = R.drawable.tunein_main_menu_local;
                    break;
                case "heart":
                    drawableId = R.drawable.tunein_main_menu_favorites;
                    break;
                default:
                    break;
            }
        }else{
            return -1;
        }

        return drawableId;
    }

    /**
     * Appends one row for a child. Station, Program, Topic and AudioClip get a play-icon row: in
     * favorites mode it has a favorite-on icon, otherwise Topic and AudioClip get an info icon and
     * Station or Program a context menu. Other types get an art row when an image key or URL
     * exists, else a plain text row. Every row keeps the Child as data for click and menu
     * handling.
     */
    protected void addChildItem(Child child, ArrayList<ListItem2> items){

        ListItem2 item;
        String title = child.getTitle();
        String desc = child.getSubtitle();
        String artUrl = child.getImage();

        if(StringUtils.isNotEmpty(child.getType()) && (child.getType().equals("Station") || child.getType().equals("Program") || child.getType().equals("Topic") || child.getType().equals("AudioClip") )){
            if(isFavoritesMode()){
                item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_ICON);
                item.setImageResId(R.drawable.list_item_context_favorite_on);
            }else if(!(child.getType().equals("Topic") || child.getType().equals("AudioClip"))) {
                item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                item.setGravity(getItemMenuResId());
            }else{
                item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_ICON);
                item.setImageResId(R.drawable.list_item_context_info);
            }

            // A child whose default action is Play but which is not playable is disabled and
            // dimmed, which makes onItemClick3 ignore taps on it; setGravity(-1) overwrites any
            // menu value set above.
            if(child.getBehaviors() != null && child.getBehaviors().getDefaultBehaviourActionString().equals("Play") && !child.isPlayable()){
                item.setEnabled(false);
                item.setDimmed(true);
                item.setGravity(-1);
            }


            item.setTag(artUrl);
            item.setLabel(desc);
        }else{
            if(!StringUtils.isEmpty(child.getImageKey()) || !StringUtils.isEmpty(artUrl)) {
                item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
                // A known image key takes precedence over the image URL when both are present.
                if(getIconDrawableId(child.getImageKey()) != -1) {
                    item.setIcon(ContextCompat.getDrawable(getThemedContext(), getIconDrawableId(child.getImageKey())));
                }else{
                    // Without a known key, the image URL goes in the tag, as it does for play-icon
                    // rows.
                    item.setTag(child.getImage());
                }
            }else{
                item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            }
        }
        item.setTitle(title);
        item.setData(child);
        items.add(item);
    }

    /**
     * Builds rows from a CommonDataSet; any other argument, null included, throws
     * IllegalStateException. When the browse set has at least one top item, only those items and
     * their children are shown and the more data set's children are ignored. Otherwise the more
     * data set's children are listed flat.
     */
    @Override
    protected List<ListItem2> buildItems(Object savedResult){
        ArrayList<ListItem2> items = new ArrayList<>();
        if(savedResult instanceof CommonDataSet){
            CommonDataSet result = (CommonDataSet) savedResult;
            BrowseDataSet browseDataSet = result.getBrowseDataSet();
            MoreDataSet moreDataSet = result.getMoreDataSet();

            Item[] topItems = (browseDataSet != null && browseDataSet.getItems() != null) ? browseDataSet.getItems() : null;
            Child[] sChilds = (moreDataSet != null && moreDataSet.getChilds() != null) ? moreDataSet.getChilds() : null;

            if(topItems != null && topItems.length > 0) {
                if (topItems.length > 0) {
                    for (Item topItem : topItems) {
                        String title = topItem.getTitle();
                        // An item without a title adds no header, but its children are still
                        // listed.
                        if (StringUtils.isNotEmpty(title)) {
                            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_INFO);

                            if (StringUtils.isNotEmpty(topItem.getType()) && topItem.getType().equals("Prompt") && topItem.getChildCount() < 1) {
                                //a prompt without children gets the prompt style
                                item.setPosition(R.style.Theme_TuneIn_PromptStyle);
                            } else if (topItem.getPivots() != null && topItem.getPivots().getMore() != null && StringUtils.isNotEmpty(topItem.getPivots().getMore().getUrl())) {
                                // Only this branch attaches the Item as data, so onItemClick3 can
                                // open its more URL; other headers carry no data and ignore taps.
                                item.setContentDescription(topItem.getPivots().getMore().getDisplayName());
                                item.setData(topItem);
                            } else {
                                item.setContentDescription("");
                            }

                            item.setTitle(title);
                            items.add(item);
                        }

                        if (topItem.getChilds() != null && topItem.getChildCount() > 0) {
                            Child[] childs = topItem.getChilds();
                            for (Child child : childs) {
                                addChildItem(child, items);
                            }
                        }

                    }
                }
            }else if(sChilds != null) {
                if (sChilds.length > 0) {
                    for (Child child : sChilds) {
                        addChildItem(child, items);
                    }
                }
            }
        }else{
            String exceptionMessage = "getListDataSet invoked with a type other than CommonDataSet";
            throw new IllegalStateException(exceptionMessage);
        }
        return items;
    }

    @Override
    protected boolean onItemDragStart(ListItem2 item, int position) {
        return true;
    }

    /**
     * When a row's popup closes, the favorite entry is hidden if the row holds a Topic or
     * AudioClip Child; other rows keep it.
     */
    @Override
    protected void onMenuDismissed(PopupMenu menu, ListItem2 item, int menuPresetIndex) {
        super.onMenuDismissed(menu, item, menuPresetIndex);
        MenuItem menuItem = menu.getMenu().findItem(R.id.favorite);
        if (menuItem != null && item.getData() != null && item.getData() instanceof Child) {
            Child child = (Child) item.getData();

            if (child.getType().equals("Topic") || child.getType().equals("AudioClip")) {
                menuItem.setVisible(false);
            }
        }
    }

    /**
     * Gets the menu resource id for the individual list items in the fragment.
     *
     * @return The menu resource id, or -1 in favorites mode.
     */
    private int getItemMenuResId(){
        if(isFavoritesMode()){
            return -1;
        }else{
            return R.menu.tunein_list_item_menu;
        }
    }

    /**
     * Load the fetched data set and add it into the existing data set list if there is one. Pagination is accounted for here.
     *
     * @param sResultSet The fetched data set.
     * @return Always 0.
     */
    @Override
    protected int getResultCode(final Intent sResultSet) {
        CommonDataSet result = ((CommonDataSet) sResultSet.getSerializableExtra("ResultSet"));
        CommonDataSet curSet = ((TuneInViewModel)viewModel).commonDataSet;
        // With no stored set, or one without a more data set, the new result simply becomes the
        // set, as for a first page.
        if ((curSet == null || curSet.getMoreDataSet() == null)) {
            setDataSet(result);
        } else {
            MoreDataSet moreData = new MoreDataSet();
            // Otherwise children are concatenated old first, the count is reset and the newest
            // paging kept; e.g. 20 stored plus 20 fetched gives 40 children with the second page's
            // paging.
            Child[] childs = (Child[]) ArrayUtils.addAll(curSet.getMoreDataSet().getChilds(), result.getMoreDataSet().getChilds());
            moreData.setChilds(childs);
            moreData.setChildCount(childs.length);
            moreData.setPaging(result.getMoreDataSet().getPaging());

            ((TuneInViewModel)viewModel).commonDataSet.setMoreDataSet(moreData);
        }

        return 0;
    }

    /**
     * Shows the error carried by a failed load, or a generic load failure message.
     *
     * @param intent The intent of the failed load, possibly holding an error code.
     */
    @Override
    protected void handleBroadcast(Intent intent) {
        if (intent == null || !intent.hasExtra("com.solrovia.playfi.tunein.extras.error_code_enum") || intent.getSerializableExtra("com.solrovia.playfi.tunein.extras.error_code_enum")==null) {
            Toast.makeText(getThemedContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
        }else{
            TuneInErrorCode tuneInErrorCode = (TuneInErrorCode)intent.getSerializableExtra("com.solrovia.playfi.tunein.extras.error_code_enum");
            // A timeout shows no toast; any other code shows its enum name.
            if(tuneInErrorCode!=TuneInErrorCode.OPERATION_TIMED_OUT) {
                Toast.makeText(getThemedContext(), tuneInErrorCode.name(), Toast.LENGTH_SHORT).show();
            }
        }

        // Whatever the error, the back stack is popped when an activity is attached, so the failed
        // screen closes.
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Saves the empty view message into the given bundle.
     *
     * @param resultsExtra Input bundle into which the extras should be saved into.
     */
    @Override
    protected void saveResults(Bundle resultsExtra, String suggestionsQuery) {
        resultsExtra.putString("com.solrovia.playfi.tunein.empty_string_message", emptyMessage);
    }

    /**
     * Method to restore the result extras saved by saveResults.
     *
     * @param resultsExtra Input bundle containing the extras to be restored.
     */
    @Override
    protected void restoreResults(Bundle resultsExtra, String suggestionsQuery) {
        emptyMessage = resultsExtra.getString("com.solrovia.playfi.tunein.empty_string_message");
    }

    /**
     * Broadcasts a remove-favorite dialog request carrying the Child. The shown title is the
     * Child's title formatted into the Unfavorite string, and the confirm label is upper-cased.
     */
    protected void showUnfavoriteDialog(String title, Child setItem){
        Intent mDialogIntent = new Intent();
        mDialogIntent.putExtra("alert_dialog_title", String.format(getString(R.string.Unfavorite), setItem.getTitle()));
        mDialogIntent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Remove).toUpperCase());
        mDialogIntent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel));
        mDialogIntent.putExtra("alert_dialog_taskenum", AlertDialogFragment.DialogType.REMOVE_FAVORITE);
        mDialogIntent.putExtra("alert_dialog_object", setItem);

        mDialogIntent.setAction("com.solrovia.playfi.tunein.launch_alert_dialog");
        getBroadcastManager().sendBroadcast(mDialogIntent);
    }

    /**
     * Broadcasts a details dialog request with the Child's texts and image; a null Child sends
     * nothing. The details entry in onMenuItemSelected builds the same extras.
     */
    protected void showItemDetails(Child setItem){
        if (setItem != null) {
            Intent mDialogIntent = new Intent("com.solrovia.playfi.tunein.launch_item_details");
            mDialogIntent.putExtra("alert_dialog_title", setItem.getTitle());
            mDialogIntent.putExtra("alert_dialog_subtitle", setItem.getSubtitle());
            mDialogIntent.putExtra("alert_dialog_message", setItem.getDescription());
            mDialogIntent.putExtra("alert_dialog_image_url", setItem.getImage());
            mDialogIntent.putExtra("alert_dialog_positive_button_text", getString(R.string.OK));
            mDialogIntent.putExtra("alert_dialog_taskenum", AlertDialogFragment.DialogType.ITEM_DETAILS);
            getBroadcastManager().sendBroadcast(mDialogIntent);
        }
    }

    /**
     * Only the search menu is inflated, and only when its resource id is not negative.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int searchResourceId = getSearchMenuResId();
        if (searchResourceId >= 0) {
            inflater.inflate(searchResourceId, menu);
        }
    }

    /**
     * Both known entries return true even when the row holds no Child; any other id returns false.
     */
    @Override
    protected boolean onMenuItemSelected(PopupMenu menu, MenuItem item, ListItem2 listItem, int position) {
        int id = item.getItemId();
        boolean handled = false;
        switch (id) {
            case R.id.details:
            if (listItem.getData() != null && listItem.getData() instanceof Child) {
                Child child = (Child) listItem.getData();
                if (child != null) {
                    Intent mDialogIntent = new Intent("com.solrovia.playfi.tunein.launch_item_details");
                    mDialogIntent.putExtra("alert_dialog_title", child.getTitle());
                    mDialogIntent.putExtra("alert_dialog_subtitle", child.getSubtitle());
                    mDialogIntent.putExtra("alert_dialog_message", child.getDescription());
                    mDialogIntent.putExtra("alert_dialog_image_url", child.getImage());
                    mDialogIntent.putExtra("alert_dialog_positive_button_text", getString(R.string.OK));
                    mDialogIntent.putExtra("alert_dialog_taskenum", AlertDialogFragment.DialogType.ITEM_DETAILS);
                    getBroadcastManager().sendBroadcast(mDialogIntent);
                }
            }
                handled = true;
                break;

            case R.id.favorite:
            if (listItem.getData() != null && listItem.getData() instanceof Child) {
                Child child = (Child) listItem.getData();
                // The favorite state for this Child is toggled through the UI-package
                // TuneInManager's cache.
                com.solrovia.playfi.tunein.ui.TuneInManager.getInstance().getCache(getThemedContext()).toggleFavorite(null, child, false, getThemedContext());
            }
            handled = true;
            break;

            default:
            break;
        }

        return handled;
    }

    /**
     * Taps act only on enabled rows with data. A Child's default behaviour action picks the
     * broadcast: Browse and Profile open the common fragment with that request type, and
     * BrowseLocalRecents opens the recents fragment. Search starts a search for the title. Play
     * goes to onChildSelected when the actions allow playing, else shows a station-unavailable
     * toast. Unknown or missing actions do nothing.
     */
    @Override
    protected void onItemClick3(AdapterView<?> adapterView, View view, int i, long l, ListItem2 listItem){
        if (listItem != null && listItem.getData() != null && listItem.isEnabled()) {
            if(listItem.getData() instanceof Child){
                Child child = (Child) listItem.getData();
                Behaviors sBehaviors = child.getBehaviors();
                if (sBehaviors != null) {
                    String action = (sBehaviors.getDefaultBehavior() != null) ? sBehaviors.getDefaultBehavior().getActionName() : null;
                    if(action != null){
                        switch(action){
                            case "Browse":
                                Intent BrowseIntent = new Intent("com.solrovia.playfi.tunein.launch_common_fragment");
                                BrowseIntent.putExtra("com.solrovia.playfi.tunein.extras.child", child);
                                BrowseIntent.putExtra("com.solrovia.playfi.tunein.extras.content_type", TuneInConstants.TuneInRequestType.BROWSE);
                                getBroadcastManager().sendBroadcast(BrowseIntent);
                                break;
                            case "Profile":
                                Intent ProfileIntent = new Intent("com.solrovia.playfi.tunein.launch_common_fragment");
                                ProfileIntent.putExtra("com.solrovia.playfi.tunein.extras.child", child);
                                ProfileIntent.putExtra("com.solrovia.playfi.tunein.extras.content_type", TuneInConstants.TuneInRequestType.PROFILE);
                                getBroadcastManager().sendBroadcast(ProfileIntent);
                                break;
                            case "BrowseLocalRecents":
                                Intent RecentsIntent = new Intent("com.solrovia.playfi.tunein.launch_recents_fragment_intent_action");
                                RecentsIntent.putExtra("com.solrovia.playfi.tunein.extras.child", child);
                                RecentsIntent.putExtra("com.solrovia.playfi.tunein.extras.content_type", TuneInConstants.TuneInRequestType.BROWSE_RECENTS);
                                getBroadcastManager().sendBroadcast(RecentsIntent);
                                break;
                            case "Search":
                                Intent SearchIntent = new Intent("com.solrovia.playfi.tunein.launch_search");
                                SearchIntent.putExtra("com.solrovia.playfi.tunein.extras.search_query", child.getTitle());
                                getBroadcastManager().sendBroadcast(SearchIntent);
                                break;
                            case "Play":
                                if (child.getActions() != null && child.getActions().canPlay()) {
                                    onChildSelected(child);
                                } else {
                                    Toast.makeText(getThemedContext(), getString(R.string.Station_Is_Unavailable), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }else if(listItem.getData() instanceof Item){
                // An Item header opens a MORE browse only when its title is the TuneIn more string
                // or its content description is the more string. The more URL is sent when
                // present, else the whole Item.
                if(listItem.getTitle().equals(getString(R.string.TuneIn_More)) || (StringUtils.isNotEmpty(listItem.getContentDescription()) && listItem.getContentDescription().equals(getString(R.string.More)))) {
                    Intent i1 = new Intent("com.solrovia.playfi.tunein.launch_common_fragment");
                    Item sMoreItemList = (Item) listItem.getData();
                    if (sMoreItemList.getPivots() != null && sMoreItemList.getPivots().getMore() != null && StringUtils.isNotEmpty(sMoreItemList.getPivots().getMore().getUrl())) {
                        i1.putExtra("com.solrovia.playfi.tunein.extras.browse_string", sMoreItemList.getPivots().getMore().getUrl());
                    } else {
                        i1.putExtra("com.solrovia.playfi.tunein.extras.more_item_list", sMoreItemList);
                    }
                    i1.putExtra("com.solrovia.playfi.tunein.extras.content_type", TuneInConstants.TuneInRequestType.MORE);
                    i1.putExtra("com.solrovia.playfi.tunein.extras.action_bar_title", sMoreItemList.getTitle());
                    getBroadcastManager().sendBroadcast(i1);
                }
            }
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        // The layout root is cast to TextView, so the generic empty-view layout must be a bare
        // TextView.
        View emptyView = layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(emptyMessage);
        return emptyView;
    }

    /**
     * loadType and limit are ignored; each call makes a new LoadBrowseTask, whose results come
     * back as broadcasts.
     */
    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int loadType, int limit) {
        return new LoadBrowseTask();
    }
}
