/*
 * Builds a RecyclerView screen from a subclass's getItems(), choosing the layout manager, item
 * decorations and an optional drag or swipe helper from overridable hooks. The empty_view
 * container is shown whenever the adapter holds no items. createContentView inflates
 * getLayoutId4(), binds views and calls setupRecyclerView; inflateLayout reruns that setup on the
 * existing view with isRestoring true, which replaces the adapter. Adapter events reach the
 * subclass hooks through small forwarder objects that hold this fragment. The adapter's player
 * listener and data observer are registered in onResume and removed in onPause, and setItems diffs
 * new lists with areItemsSame.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.speaker.util.SpeakerHelper;
import com.solrovia.playfi.widget.adapter.DragSwipeTouchCallback;
import com.solrovia.playfi.widget.adapter.DragTouchCallback;
import com.solrovia.playfi.widget.adapter.ItemDiffCallback;
import com.solrovia.playfi.widget.adapter.RecentItemAdapter;
import com.solrovia.playfi.widget.adapter.SpacingItemDecoration;

import java.util.List;

/**
 * A common Fragment for all the UI which shows a list of items in a RecyclerView.
 */
public abstract class RecyclerViewFragment extends BaseActionBarFragment {

    /**
     * Set by ButterKnife in createContentView. onDestroyView unbinds it without a null check, so
     * the content view must have been created first.
     */
    protected Unbinder unbinder;
    /**
     * Stays null unless getViewModelClass returns a class; otherwise it is scoped to this
     * fragment, so it outlives configuration changes.
     */
    public ViewModel viewModel;
    /**
     * Looked up in setupRecyclerView; updateEmptyViewVisibility needs it to be set.
     */
    private ViewGroup emptyViewContainer;
    private View emptyView;

    /**
     * setItems and clearItems call this after changing the adapter, so the container is visible
     * exactly when the item count is 0.
     */
    void updateEmptyViewVisibility() {
        if (adapter.getItemCount() == 0) {
            emptyViewContainer.setVisibility(View.VISIBLE);
        } else {
            emptyViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * AddMode option for adding items to the adapter.
     */
    public enum AddMode {
        ADD,
        NO_ADD
    }

    public enum LayoutType {
        GRID,
        LIST_VERTICAL,
        LIST_HORIZONTAL,
        STAGGERED_GRID
    }

    /**
     * NO_ADD stops setupRecyclerView from adding the grid spacing or the vertical-list divider;
     * the removal calls still run.
     */
    protected AddMode getAddMode() {
        return AddMode.ADD;
    }

    /**
     * Package-private so GridSpanSizeLookup can read layout types. Every setupRecyclerView call
     * replaces it.
     */
    RecentItemAdapter adapter;
    private SpacingItemDecoration spacingDecoration;
    private DividerItemDecoration dividerDecoration;

    /**
     * Registered only between onResume and onPause, or at once by a restoring setup.
     */
    private RecyclerView.AdapterDataObserver scrollListener = new DataChangeObserver(this);

    /**
     * These forwarders hold this fragment, so the adapter's callbacks end up in the overridable
     * hooks below.
     */
    private final RecentItemAdapter.ItemClickListener selectionListener = new ItemClickForwarder2(this);

    private final RecentItemAdapter.ListChangeListener clickListener = new ListUpdateForwarder(this);

    private final RecentItemAdapter.ContextMenuListener longClickListener = new MenuCallbackForwarder(this);


    private final RecentItemAdapter.CheckedChangeListener checkedChangeListener = new CheckedChangeForwarder(this);


    private final RecentItemAdapter.PlaybackListener menuListener = new AdapterCallbackForwarder(this);


    private final RecentItemAdapter.ItemActionListener itemSpanProvider = new ItemCallbackForwarder2(this);

    /**
     * Kept so that a later setup can detach the old helper before attaching a new one.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * Only asks the adapter to rebind its views; unlike clearItems, the items stay.
     */
    public void clearAdapter(){
        adapter.notifyDataSetChanged();
    }
    /**
     * Needs getView() to be non-null, so call it only after createContentView. If getEmptyView2
     * returns a view that was already added earlier, this second setup throws because that view
     * has a parent.
     */
    public void inflateLayout(){
        setupRecyclerView(getThemedContext(),getView(), LayoutInflater.from(getThemedContext()),true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.unregisterPlayerListener();
            adapter.unregisterAdapterDataObserver(scrollListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.registerPlayerListener();
            adapter.registerAdapterDataObserver(scrollListener);
        }
    }

    /**
     * Return the {@link LayoutType} to use for the RecyclerView.
     *
     * @return {@link LayoutType}
     */
    abstract protected LayoutType getLayoutType();

    /**
     * Return the id the layout to be inflated for this fragment.
     *
     * @return id of the layout
     */
    protected int getLayoutId4() {
        // Any replacement layout must contain views with the ids recyclerView and empty_view, or
        // setupRecyclerView throws.
        return R.layout.generic_fragment_recyclerview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both decorations are created once here, so later setups remove and add the same
        // instances.
        int margin = getResources().getDimensionPixelOffset(R.dimen.generic_grid_item_margin);
        spacingDecoration = new SpacingItemDecoration(margin);

        dividerDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Class<? extends ViewModel> viewModelClass = getViewModelClass();
        if (viewModelClass != null) {
            viewModel = ViewModelProviders.of(this).get(viewModelClass);
        }
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * Callback to restore state from saved instance state. This method will only get called if the saved instance state is not null.
     *
     * @param savedInstanceState saved instance state
     */
    protected void restoreState(final Bundle savedInstanceState) {

    }

    /**
     * The abstract method that every inheriting class needs to implement so that this class can retrieve the list of {@link ListItem}s to show.
     *
     * @return list of {@link ListItem}s
     */
    protected abstract List<ListItem> getItems();

    /**
     * Returns the view model class for the implementing fragment.
     *
     * @return View model class
     */
    protected Class<? extends ViewModel> getViewModelClass() {
        return null;
    }

    protected void onViewsReady() {

    }

    /**
     * View to be displayed when the adapter in {@link RecyclerViewFragment} has no items.
     *
     * @param inflater {@link LayoutInflater} object instance.
     * @return View
     */
    protected View getEmptyView2(LayoutInflater inflater) {
        return null;
    }

    /**
     * The default drops the view and passes the call on to onItemClicked; an override that skips
     * super also skips onItemClicked.
     */
    protected void onItemClick(View itemView, int position, ListItem item) {
        onItemClicked(item, position);
    }

    protected void onItemContextClicked(View view, ListItem item, int position) {

    }

    protected void onItemCheckChanged(CompoundButton buttonView, ListItem item, boolean isChecked) {

    }

    protected void onPrepareItemMenu(final PopupMenu menu, final ListItem item, int position) {

    }

    protected void onItemClicked(final ListItem item, int position) {

    }

    protected boolean onItemMenuItemSelected(final PopupMenu e, final MenuItem menuItem, final ListItem source, final int position) {
        return false;
    }

    /**
     * Used by areItemsSame: a playable new item is never treated as the same as its old version.
     */
    protected boolean isItemPlayable(final ListItem source) {
        return false;
    }

    /**
     * The method that needs to be implemented for the implementing class to define the span count of the {@link RecyclerView}.
     *
     * @return span count
     */
    protected abstract int getSpanCount();

    protected void onItemMoved(final int fromPosition, int toPosition) {

    }

    protected void onItemMenuDismissed(final PopupMenu e, final ListItem item, int position) {
    }

    protected void onPlaybackChanged(final ZoneId zoneId, final MediaSourceType mediaSourceType,
                                     final PlayerEvent playerState) {
    }

    protected void onItemRemoved(final int position) {
    }

    /**
     * Flag handed to the touch callback used for non-grid layouts when {@link #hasSpacing()} is true.
     */
    protected boolean hasDivider() {
        return false;
    }

    /**
     * Used to indicate whether an {@link ItemTouchHelper} should be attached to the RecyclerView.
     *
     * @return {@code true} to attach it, {@code false} otherwise
     */
    protected boolean hasSpacing() {
        return false;
    }

    /**
     * Resolved from the themed context and passed to the adapter constructor on each setup.
     */
    protected int getAlbumArtSize() {
        return AppSession.getThemeResourceId(getThemedContext(),R.attr.list_album_art);
    }

    @Override
    protected View createContentView(final Context context, final ViewGroup container, final Bundle savedInstanceState) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(getLayoutId4(), container, false);
        // Binding happens before setupRecyclerView runs the subclass hooks.
        unbinder = ButterKnife.bind(this, rootView);
        setupRecyclerView(context,rootView,layoutInflater,false);
        return rootView;
    }

    private void setupRecyclerView(Context context,View rootView,LayoutInflater layoutInflater, boolean isRestoring) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        int orientation = getResources().getConfiguration().orientation;
        // The list gets 12dp side padding and 10dp top and bottom padding only in portrait and
        // only when the first item's type is GRID_ITEM_TILE_ICON_TEXT. clipToPadding false lets
        // items scroll through that padding. getItems() is called several times during setup, so
        // it should return the same list each time.
        if (getItems().size() > 0) {
            if (orientation != Configuration.ORIENTATION_LANDSCAPE &&
                    getItems().get(0).getType().equals(ItemLayoutType.GRID_ITEM_TILE_ICON_TEXT)) {
                int dp_12 = SpeakerHelper.dpToPx(requireContext(),12);
                int dp_10 = SpeakerHelper.dpToPx(requireContext(), 10);
                recyclerView.setPadding(dp_12, dp_10, dp_12,dp_10);
                recyclerView.setClipToPadding(false);
            }
        }

        if (recyclerView == null) {
            throw new UnsupportedOperationException("Layout returned by getLayoutId() should have a RecyclerView");
        }
        emptyViewContainer = rootView.findViewById(R.id.empty_view);
        if (emptyViewContainer == null) {
            throw new UnsupportedOperationException("Layout returned by getLayoutId() should have a ViewGroup called empty_view");
        }
        // A non-null empty view must not have a parent yet; for example, inflate it with
        // attachToRoot false.
        emptyView = getEmptyView2(layoutInflater);
        if (emptyView != null) {
            if (emptyView.getParent() != null) {
                throw new IllegalStateException("View returned by getEmptyView() should not have a parent. LayoutInflater.inflate(layoutId, null, false) should be used.");
            }
            emptyViewContainer.addView(emptyView);
        }

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Release the previous adapter before it is replaced
        if (adapter != null && isRestoring) {
            // On a first setup, isRestoring is false and nothing has been registered yet; onResume
            // does that.
            adapter.unregisterPlayerListener();
            adapter.unregisterAdapterDataObserver(scrollListener);
        }
        // Each setup builds a new adapter from a fresh getItems() call, with the forwarder
        // listeners and the album-art size.
        adapter = new RecentItemAdapter(context, getItems(), selectionListener, clickListener, longClickListener, checkedChangeListener, menuListener, itemSpanProvider, getAlbumArtSize(), true);
        if (isRestoring) {
            // A restoring setup registers the data observer right away instead of waiting for
            // onResume.
            adapter.registerAdapterDataObserver(scrollListener);
        }

        RecyclerView.LayoutManager layoutManager;

        LayoutType layoutType = getLayoutType();

        AddMode mode = getAddMode();
        // For a grid, spacing is added only in ADD mode, the divider is removed, the item view
        // cache is sized to the span count, and span sizes come from GridSpanSizeLookup. An item
        // whose type value is 0 therefore takes all getSpanCount() columns.
        if (layoutType == LayoutType.GRID) {
            if (mode == AddMode.ADD) {
                recyclerView.addItemDecoration(spacingDecoration);
            }
            recyclerView.removeItemDecoration(dividerDecoration);
            int spanCount = getSpanCount();
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
            layoutManager = gridLayoutManager;
            recyclerView.setItemViewCacheSize(spanCount);
            gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(this, spanCount));
        } else if (layoutType == LayoutType.STAGGERED_GRID) {
            int spanCount;
            // Staggered grids ignore getSpanCount() and use 4 columns in landscape and 2
            // otherwise; their decorations are left as they are.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                spanCount = 4;
            } else {
                spanCount = 2;
            }
            layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        } else if (layoutType == LayoutType.LIST_HORIZONTAL) {
            // Horizontal lists drop the spacing and never get the divider.
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.removeItemDecoration(spacingDecoration);
        } else {
            // LIST_VERTICAL ends up here: the spacing is removed and the divider is added only in
            // ADD mode.
            layoutManager = new LinearLayoutManager(context);
            recyclerView.removeItemDecoration(spacingDecoration);
            if (mode == AddMode.ADD) {
                recyclerView.addItemDecoration(dividerDecoration);
            }
        }

        // Finally set the adapter and layout manager on the recyclerView
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        //Instantiate a ItemTouchHelper and pass it's callback to it's constructor
        if (hasSpacing()) {
            //Detach the previous ItemTouchHelper from its RecyclerView
            if (itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
            }

            ItemTouchHelper.Callback callback;
            // Grid layouts get DragTouchCallback; every other layout gets DragSwipeTouchCallback
            // with the hasDivider() flag.
            if (layoutType == LayoutType.GRID) {
                callback = new DragTouchCallback(adapter);
            } else {
                callback = new DragSwipeTouchCallback(adapter, hasDivider());
            }
            itemTouchHelper = new ItemTouchHelper(callback);

            //Attach RecyclerView to the ItemTouchHelper
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    /**
     * Sets the owning items in the {@link #adapter}.
     *
     * @param items list of {@link ListItem}
     */
    public void setItems(List<ListItem> items) {
        // Diffs through itemComparator, that is, areItemsSame, and then updates the empty view.
        adapter.updateItems(items, itemComparator);
        updateEmptyViewVisibility();
    }

    public ListItem getItem(int position) {
        // Returns what adapter.removeItem gives for the position, along with whatever effect that
        // call has on the adapter's list.
        return adapter.removeItem(position);
    }

    /**
     * Method to clear from the adapter.
     */
    public void clearItems() {
        adapter.clearItems();
        updateEmptyViewVisibility();
    }

    protected boolean areItemsSame(final ListItem oldItem, final ListItem newItem) {
        // The second condition reduces to: the old key differs from the playing item id, and the
        // new item is not playable. Example: same title, key "a", playing id "b" and a
        // non-playable new item gives true; the same case with a playable new item gives false, so
        // it is treated as a different item.
        boolean sameTitle = oldItem.getTitle().equals(newItem.getTitle());
        String playingSongId = adapter.getPlayingItemId();
        boolean notCurrentlyPlaying = !oldItem.getKey().equals(playingSongId) && (oldItem.getKey().equals(playingSongId) || !isItemPlayable(newItem));
        return sameTitle && notCurrentlyPlaying;
    }

    /**
     * Field initializers run at construction, so this is set before any setItems call even though
     * it is declared last.
     */
    private final ItemDiffCallback.ItemIdentityChecker itemComparator = new ItemComparatorAdapter(this);

}
