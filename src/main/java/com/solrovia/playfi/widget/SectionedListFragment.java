/*
 * Shows ListItem2 rows in a GenericListAdapter, or in a SectionIndexedAdapter when isSectioned
 * returns true, and fills it from loadItems whenever BaseListFragment creates or rebinds it. The
 * constructor builds four helper objects around this fragment, which createAdapter passes to the
 * adapter. The adapter's player listener is attached in onResume and detached in onPause, and
 * visible rows are rechecked on resume. Most hook methods default to no action, false or
 * INVALID_POSITION, so a subclass overrides only what it needs.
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

public abstract class SectionedListFragment extends BaseListFragment {

    private final GenericListAdapter.ItemMenuListener selectionListener;
    private final GenericListAdapter.PlayQueryInterface menuListener;
    private final GenericListAdapter.ItemActionListener toggleListener;
    /**
     * Passed only to the sectioned adapter.
     */
    private final SectionIndexer sectionIndexer;

    protected abstract void onListItemClick(AdapterView<?> listView, View view, int position, long id, ListItem2 item);

    protected abstract List<ListItem2> loadItems(Object data);

    /**
     * The helpers hold a reference to this fragment and are built once, so every adapter this
     * fragment creates shares them.
     */
    public SectionedListFragment() {
        selectionListener = new MenuCallbackForwarder2(this);

        menuListener = new OwnerCallbackAdapter(this);

        toggleListener = new CallbackForwarder(this);

        // Answers section queries for the sectioned adapter
        sectionIndexer = new SectionIndexerAdapter(this);
    }

    /**
     * Evicts the entry for key from ImageManager's memory cache; nothing is displayed.
     */
    protected final void showMessage(final String key) {
        ImageManager.getInstance().removeFromMemoryCache(key);
    }

    protected void onPrepareAdapter() {}

    protected int getAlbumArtAttr() {
        return AppSession.getThemeResourceId(getThemeContext(),
                R.attr.list_album_art);
    }

    protected AppSession.TransitionType getArtMode() {
        return AppSession.TransitionType.ALL;
    }

    /**
     * Defaults to the number of ListItemType constants.
     */
    protected int getItemTypeCount() {
        return ListItemType.values().length;
    }

    @Override
    public void onPause() {
        super.onPause();

        GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        // The adapter is null before the first updateAdapter and after onDestroyView, so both
        // lifecycle hooks skip it then.
        if (adapter != null) {
            adapter.unregisterPlayerListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        if (adapter != null) {
            // Visible rows are checked, with force set, before the player listener is registered
            // again.
            updateVisibleItems(adapter, true);
            adapter.registerPlayerListener();
        }
    }

    @Override
    protected final void releaseAdapter(final ListAdapter adapter) {
        ((GenericListAdapter) adapter).release();
    }

    /**
     * Replaces the adapter's items and redraws, and does nothing before the adapter exists.
     */
    protected final void setItems(final List<ListItem2> items) {
        GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        if (adapter != null) {
            adapter.replaceItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * updateAll redraws every row; otherwise only the visible rows are scanned, and a full redraw
     * happens only if one of them needs it.
     */
    protected final void refreshItems(final boolean updateAll) {
        GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        if (adapter != null) {
            if (updateAll) {
                adapter.notifyDataSetChanged();
            } else {
                refreshVisibleItems(adapter);
            }
        }
    }

    @Override
    protected final BaseAdapter createAdapter(final Context context, final Object args) {
        // onPrepareAdapter runs before loadItems. Only one branch of the choice is evaluated, so
        // loadItems is called once per creation.
        onPrepareAdapter();
        return isSectioned() ? new SectionIndexedAdapter(context, loadItems(args),
                getAlbumArtAttr(), selectionListener, menuListener, toggleListener, sectionIndexer,
                getItemTypeCount(), true) : new GenericListAdapter(context, loadItems(args),
                getAlbumArtAttr(), selectionListener, menuListener, toggleListener,
                getItemTypeCount(), true);
    }

    /**
     * With bindAdapter below, a reload in BaseListFragment clears the items and then adds the
     * newly loaded ones, while other updates only add.
     */
    @Override
    protected final void recycleAdapter(final ListAdapter adapter) {
        ((GenericListAdapter) adapter).clearItems();
    }

    @Override
    protected final void bindAdapter(final BaseAdapter adapter, final Object args) {
        ((GenericListAdapter) adapter).addItems(loadItems(args));
    }

    @Override
    protected final void onItemClick(final AdapterView<?> listView, final View view,
                                     final int position, final int adapterIndex,
                                     final long id) {
        // adapterIndex is -1 for header and footer rows, so onListItemClick receives a null item
        // for them.
        ListItem2 item = adapterIndex != -1 ? ((GenericListAdapter) super.getAdapter()).getItem(adapterIndex) : null;
        onListItemClick(listView, view, position, id, item);
    }

    /**
     * No sections by default.
     */
    protected Object[] getSections() {
        return null;
    }

    protected boolean isLongClickEnabled() {
        return false;
    }

    protected boolean isSectioned() {
        return false;
    }

    private boolean refreshVisibleItems(final GenericListAdapter adapter) {
        return updateVisibleItems(adapter, false);
    }

    /**
     * Scans the visible list positions, skips header and footer views, and maps each row to an
     * adapter index with j - headerCount. A row triggers a full redraw and a true result when it
     * is the playing position, or when it is locked and isItemVisible accepts it. If no row
     * qualifies, the scan ends and returns false. Example: headerCount 1, visible positions 3..7
     * and playing position 4; j = 5 maps to 4, so the list is redrawn.
     */
    boolean updateVisibleItems(final GenericListAdapter adapter, final boolean force) {
        ListView listView = getListView();
        // The ListView's own adapter may wrap the passed one with header and footer rows, which is
        // why view types are checked on it.
        ListAdapter listAdapter = listView.getAdapter();

        int headerCount = listView.getHeaderViewsCount();
        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();
        int playingPosition = adapter.getPlayingPosition();

        boolean needRefresh = false;
        for (int j = firstVisible; j <= lastVisible; j++) {
            if (listAdapter.getItemViewType(j) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                int position = j - headerCount;
                ListItem2 item = adapter.getItem(position);
                if (item.isLocked() && isItemVisible(item, position)) {
                    needRefresh = true;
                }
                if ((position == playingPosition && (force || !needRefresh)) || needRefresh) {
                    refreshItems(true);
                    return true;
                }
            }
        }

        return needRefresh;
    }

    protected void onItemShown(final ListItem2 item, int position) {}

    protected void onItemUpdated(final ListItem2 item, int position) {}

    /**
     * These item predicates all default to false.
     */
    protected boolean isItemActionable(final ListItem2 item, int position) {
        return false;
    }

    protected boolean isItemSelectable(final ListItem2 item, int position, int adapterIndex) {
        return false;
    }

    protected boolean isItemEnabled(final ListItem2 item, int position) {
        return false;
    }

    protected boolean isItemCheckable(final ListItem2 item, int position) {
        return false;
    }

    protected boolean isItemHighlighted(final ListItem2 item, int position) {
        return false;
    }

    protected boolean isItemRemovable(final ListItem2 item, int position) {
        return false;
    }

    protected boolean isItemExpandable(final ListItem2 item, int position) {
        return false;
    }

    /**
     * Because this defaults to false, locked rows never cause a redraw in updateVisibleItems
     * unless a subclass overrides it.
     */
    protected boolean isItemVisible(final ListItem2 item, int position) {
        return false;
    }

    /**
     * Both position overrides return AdapterView.INVALID_POSITION by default.
     */
    protected int getItemViewTypeOverride(int position) {
        return AdapterView.INVALID_POSITION;
    }

    protected int getSectionIndexOverride(int position) {
        return AdapterView.INVALID_POSITION;
    }

    protected void onItemTextBound(final ListItem2 item, int position, TextView view) {}

    protected boolean onItemTextLongClick(final ListItem2 item, int position, TextView view) {
        return false;
    }

    protected boolean onItemTextClick(final ListItem2 item, int position, TextView view) {
        return false;
    }

    protected void onItemSwitchChanged(final ListItem2 item, int position, CompoundButton view, boolean isChecked) {}

    protected void onItemBound(final ListItem2 item, int position, int playState, long playProgress) {}

    protected void onPrepareItemMenu(final PopupMenu menu, final ListItem2 item, int position) {}

    protected boolean onItemMenuItemSelected(final PopupMenu menu, final MenuItem selectedItem, final ListItem2 item, int position) {
        return false;
    }

    protected void onItemMenuDismissed(final PopupMenu menu, final ListItem2 item, int position) {}

    protected void onItemDecorated(final ListItem2 item, int position) {}

    protected void onItemDetached(final ListItem2 item, int position) {}

    protected boolean isItemSwipeable(final ListItem2 item, int position, int dataPosition) {
        return false;
    }

    protected boolean isItemDraggable(final ListItem2 item, int position) {
        return false;
    }

    protected void onPlaybackChanged(final ZoneId zoneId, final MediaSourceType mediaSourceType,
                                     final PlayerEvent playerEvent) {}
}
