/*
 * Base list fragment that builds a GenericListAdapter, or a SectionIndexedAdapter in grid mode,
 * from subclass-supplied items and routes the adapter's callbacks back to overridable hooks
 * through four forwarder objects. createAdapter calls prepareAdapterData and then buildItems,
 * updateAdapter appends more built items, and setItems replaces them. onResume checks the visible
 * rows and registers the adapter's player listener, and onPause unregisters it.
 * processVisibleItems scans the rows on screen and calls notifyDataSetChanged when one is the
 * playing position or a play-icon item the subclass reports as previewing. Most hooks default to
 * false or to doing nothing.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;
import com.solrovia.playfi.widget.adapter.SectionIndexedAdapter;

import java.util.List;

public abstract class ItemListFragment extends BaseListFragment2 {

    /**
     * Each forwarder holds this fragment and is built once per instance, so every adapter this
     * fragment creates shares the same four callback objects.
     */
    private final GenericListAdapter.ItemMenuListener actionCallbacks = new ActionCallbackForwarder(this);
    private final GenericListAdapter.PlayQueryInterface selectionCallbacks = new ControllerCallbackForwarder(this);
    private final GenericListAdapter.ItemActionListener itemCallbacks = new ItemCallbackForwarder(this);
    private final SectionIndexer sectionIndexer = new SectionIndexerForwarder(this);


    /**
     * Reports one view type per ListItemType constant. ListItem2's one-argument constructor uses
     * the constant's ordinal as its view type, which keeps that value between 0 and this count
     * minus one.
     */
    protected int getViewTypeCount2() {

        return ListItemType.values().length;
    }

    protected int getAlbumArtResId2() {

        // Get the default album art resource id from the current theme
        Context themedContext = this.getThemedContext();
        int albumArtResId = AppSession.getThemeResourceId(themedContext, R.attr.list_album_art);

        return albumArtResId;
    }

    /**
     * Return the active filter mode, defaults to everything
     */
    protected AppSession.TransitionType getDefaultFilter() {

        return AppSession.TransitionType.ALL;
    }

    protected boolean isGridMode() {
        return false;
    }

    /**
     * Returns zero while no adapter is set.
     */
    public final int getItemCount() {

        int count = 0;
        GenericListAdapter adapter = (GenericListAdapter) super.getListAdapter();
        if (adapter != null) {
            count = adapter.getCount();
        }

        return count;
    }

    protected boolean isMultiSelectEnabled() {
        return false;
    }

    public final boolean hasAdapter() {
        return super.getListAdapter() != null;
    }

    protected void prepareAdapterData() {

    }

    /**
     * This is the content that we are going to inject into the list.
     */
    protected abstract List<ListItem2> buildItems(Object data);

    protected Object[] getSectionObjects() {
        return null;
    }

    /**
     * Replaces the items of the active adapter. Automatically calls notifyDataSetChanged().
     */
    public final void setItems(List<ListItem2> itemList) {

        GenericListAdapter adapter = (GenericListAdapter) super.getListAdapter();
        if (adapter != null) {
            // Does nothing while no adapter is attached, so items passed before then are not kept.
            adapter.replaceItems(itemList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Gets the item at the specified index, or null if there is none.
     */
    public final ListItem2 getItem2(int position) {

        ListItem2 item = null;
        GenericListAdapter adapter = (GenericListAdapter) super.getListAdapter();
        // Out-of-range positions return null instead of throwing, and so does any position when
        // the adapter is empty.
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            item = adapter.getItem(position);
        }

        return item;
    }

    protected final void refresh(boolean allowSkip) {

        GenericListAdapter listAdapter = (GenericListAdapter) super.getListAdapter();
        if (listAdapter != null) {

            // True notifies at once. False first runs processVisibleItems without forcing, and
            // that calls back into refresh(true) only when a visible row needs it.
            if (allowSkip) {
                listAdapter.notifyDataSetChanged();
            }
            else {
                processVisibleItemsDefault(listAdapter);
            }
        }
    }

    /**
     * Creates the adapter.
     */
    @Override
    protected final BaseAdapter createAdapter(Context context, Object data) {

        // Runs before buildItems, so a subclass can prepare whatever buildItems reads.
        prepareAdapterData();

        BaseAdapter adapter;
        // Grid mode also receives the section indexer, so section queries reach
        // getPositionForSection, getSectionForPosition and getSectionObjects.
        if (isGridMode()) {
            adapter = new SectionIndexedAdapter(context, buildItems(data), getAlbumArtResId2(), actionCallbacks,
                    selectionCallbacks, itemCallbacks, sectionIndexer, getViewTypeCount2(), true);
        } else {
            adapter = new GenericListAdapter(context, buildItems(data), getAlbumArtResId2(), actionCallbacks,
                    selectionCallbacks, itemCallbacks, getViewTypeCount2(), true);
        }

        return adapter;
    }

    @Override
    protected final void onAdapterAttached(ListAdapter listAdapter) {
        GenericListAdapter itemListAdapter = (GenericListAdapter) listAdapter;
        // Empties the adapter's items as soon as it is attached.
        itemListAdapter.clearItems();
    }

    @Override
    protected final void onAdapterDetached(ListAdapter listAdapter) {
        GenericListAdapter itemListAdapter = (GenericListAdapter) listAdapter;
        itemListAdapter.release();
    }

    /**
     * Adds the items built from the data to the adapter.
     */
    @Override
    protected final void updateAdapter(BaseAdapter baseAdapter, Object data) {

        GenericListAdapter genericListAdapter = (GenericListAdapter) baseAdapter;
        // Appends rather than replaces, unlike setItems, and does not call notifyDataSetChanged
        // itself.
        genericListAdapter.addItems(buildItems(data));
    }

    /**
     * Overrides the default listener method of the parent and provides a shortcut to ListItem2.
     */
    @Override
    protected final void onListItemClick(AdapterView<?> list, View cell, int listIndex, int indexCode, long clickTime) {

        ListItem2 item = null;
        // The lookup uses indexCode, not listIndex. When indexCode is INVALID_POSITION,
        // onItemClick3 gets a null item, while listIndex is still passed on as the position.
        if (indexCode != AdapterView.INVALID_POSITION) {
            GenericListAdapter listAdapter = (GenericListAdapter) super.getListAdapter();
            item = listAdapter.getItem(indexCode);
        }

        onItemClick3(list, cell, listIndex, clickTime, item);
    }

    protected abstract void onItemClick3(AdapterView<?> list, View cell, int position, long clickTime, ListItem2 item);

    @Override
    public void onResume() {
        super.onResume();

        // Update the preview status
        GenericListAdapter listAdapter = (GenericListAdapter) super.getListAdapter();
        // Skipped for a missing or empty adapter, so the player listener is registered only when
        // rows exist. onPause unregisters it whenever an adapter is set.
        if (listAdapter != null && listAdapter.getCount() > 0) {
            processVisibleItems(listAdapter, true);
            listAdapter.registerPlayerListener();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        GenericListAdapter listAdapter = (GenericListAdapter) super.getListAdapter();
        if (listAdapter != null) {
            listAdapter.unregisterPlayerListener();
        }
    }

    private boolean processVisibleItemsDefault(GenericListAdapter listAdapter) {
        return processVisibleItems(listAdapter, false);
    }

    /**
     * Walks from the first to the last visible position, skips header and footer rows, and maps
     * the other rows to adapter indices by subtracting the header count. Example: one header,
     * visible positions 0 to 5 and playing position 2. Position 0 is the header, positions 1 and 2
     * map to indices 0 and 1, and position 3 maps to index 2, which matches. The scan stops there,
     * and the adapter is refreshed. Returns whether a refresh happened.
     */
    boolean processVisibleItems(GenericListAdapter listAdapter, boolean forceRefresh) {

        ListView listView = this.getListView();
        ListAdapter viewAdapter = listView.getAdapter();

        int headerCount = listView.getHeaderViewsCount();
        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();

        int focusedPlayerIndex = listAdapter.getPlayingPosition();

        // Flag that will force the list adapter to refresh the views
        boolean refreshDemanded = false;

        for (int i = firstVisible; i <= lastVisible; i++) {

            if (viewAdapter.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {

                int dataIndex = i - headerCount;
                ListItem2 item = listAdapter.getItem(dataIndex);

                // A row counts only if its type shows a play icon and onItemPreview reports it.
                // onItemPreview returns false by default.
                if (item.isLocked() && onItemPreview(item, dataIndex)) {
                    refreshDemanded = true;
                }

                // The first matching row ends the scan, since a single notifyDataSetChanged
                // redraws every row.
                if ((dataIndex == focusedPlayerIndex && (forceRefresh || !refreshDemanded)) || refreshDemanded) {
                    refreshDemanded = true;
                    break;
                }
            }
        }

        // Refresh the adapter if some of the rows has been updated
        if (refreshDemanded) {
            refresh(true);
        }

        return refreshDemanded;
    }

    /**
     * By default no row is reported as previewing. The adapter's isItemPlaying query also lands
     * here through ControllerCallbackForwarder.
     */
    protected boolean onItemPreview(ListItem2 item, int position) {
        return false;
    }

    protected void onItemSelected(ListItem2 item, int position, int actionCode, long clickTime){}

    protected void onItemContextClicked(View view, ListItem2 item, int position) {
    }

    protected void onCheckedChanged(ListItem2 item, int position, CompoundButton button, boolean enabled) {
    }

    protected void onControllerUpdated(ZoneId zoneId, MediaSourceType mediaSourceType, PlayerEvent event){}

    protected boolean onMenuItemSelected(PopupMenu menu, MenuItem item, ListItem2 forItem, int position){

        return false;
    }

    protected void onMenuOpened(PopupMenu menu, ListItem2 forItem, int position) {

    }

    protected void onMenuDismissed(PopupMenu menu, ListItem2 forItem, int position) {
    }

    protected boolean onItemContextOpen(ListItem2 forItem, int position) {
        return false;
    }

    protected void onItemContextClosed(ListItem2 forItem, int position) {
    }

    protected boolean onItemLongClick(ListItem2 forItem, int position) {
        return false;
    }

    protected boolean onItemSwipe(ListItem2 forItem, int position){
        return false;
    }

    protected boolean onItemHoverStart(ListItem2 forItem, int position){
        return false;
    }

    protected boolean onTextLongClick(ListItem2 forItem, int position, TextView inputPlate){
        return false;
    }

    protected void onTextChanged(ListItem2 forItem, int position, TextView inputPlate){
    }

    protected boolean onItemHoverEnd(ListItem2 forItem, int position){
        return false;
    }

    protected boolean onItemDragStart(ListItem2 forItem, int position){
        return false;
    }

    protected boolean onItemFocusChanged(ListItem2 forItem, int position){
        return false;
    }

    protected void onItemDrop(ListItem2 forItem, int position){
    }

    protected boolean onTextDoubleTap(ListItem2 forItem, int position, TextView inputPlate){
        return false;
    }

    protected boolean onItemDoubleTap(ListItem2 dropped, int fromPosition, int toPosition){
        return false;
    }

    protected void onItemDragEnd(ListItem2 forItem, int position){
    }

    protected boolean onItemMoved(ListItem2 item, int dropTo, int dragFrom)
    {
        return false;
    }

    /**
     * Both section lookups answer -1 unless overridden, and SectionIndexerForwarder hands them to
     * the grid adapter unchanged.
     */
    protected int getPositionForSection(int section) {
        return -1;
    }

    protected int getSectionForPosition(int position) {
        return -1;
    }
}
