package com.solrovia.playfi.widget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.speaker.util.SpeakerHelper;
import com.solrovia.playfi.widget.ImageManager;
import com.solrovia.playfi.widget.ItemLayoutType;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.PlaybackIndicatorHolder;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentItemAdapter extends RecyclerView.Adapter<RecentItemAdapter.ItemViewHolder> implements ImageManager.ImageStateListener, ItemMoveListener, PlaybackMetadataListener {

    final List<ListItem> items;
    final ItemClickListener itemClickListener;
    private final ListChangeListener listChangeListener;
    final ContextMenuListener contextMenuListener;
    final CheckedChangeListener checkedChangeListener;
    final ItemActionListener itemActionListener;
    private final PlaybackListener playbackListener;
    private final ImageManager imageLoader;
    /**
     * URLs whose loads have started and not yet completed or failed. release() cancels everything
     * still listed here.
     */
    private final List<String> pendingTags = new ArrayList<>();
    private final LayoutInflater inflater;
    private final int defaultImageRes;
    private final boolean playbackEnabled;

    private static final ItemLayoutType[] layoutTypes;
    static {
        // values() returns a new array on every call, so it is built once here and indexed by view
        // type for each holder that is created.
        layoutTypes = ItemLayoutType.values();
    }

    private String playingItemId;
    /**
     * The most recently opened context menu, or null before any has been opened.
     */
    PopupMenu popupMenu;

    /**
     * Creates the adapter which will manage the {@link ItemViewHolder} instances
     *
     * @param context Context used to create the layout inflater
     * @param items List of items to display
     * @param itemClickListener Item click listener for handling item clicks
     * @param listChangeListener List change listener, this one is called when list (order of the list) changed
     * @param contextMenuListener Context menu listener for creation of the context menus and handling the actions
     * @param checkedChangeListener Checked change listener for handling selection state of the items in the list
     * @param playbackListener Playback listener which tells which item is currently playing
     * @param itemActionListener Action listener for handling clicks on the setting button of the items
     * @param defaultImageRes Default image resource ID which is used when the item doesn't provide its own
     * @param playbackEnabled Indication if the adapter should register for playback events or not
     */
    public RecentItemAdapter(final Context context, final List<ListItem> items, final ItemClickListener itemClickListener,
                             final ListChangeListener listChangeListener,
                             final ContextMenuListener contextMenuListener, final CheckedChangeListener checkedChangeListener,
                             final PlaybackListener playbackListener, final ItemActionListener itemActionListener, final int defaultImageRes,
                             final boolean playbackEnabled) {
        // The list is kept as given, not copied. removeItem, clearItems, updateItems and
        // onItemMoved change it in place, so the caller's list changes with them.
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.listChangeListener = listChangeListener;
        this.contextMenuListener = contextMenuListener;
        this.checkedChangeListener = checkedChangeListener;
        this.playbackListener = playbackListener;
        this.itemActionListener = itemActionListener;
        this.imageLoader = ImageManager.getInstance();
        this.inflater = LayoutInflater.from(context);
        this.defaultImageRes = defaultImageRes;
        this.playbackEnabled = playbackEnabled;
        this.playingItemId = null;
    }

    /**
     * Notify item view model about playing item change, this will be used for showing/hiding the play icon or starting / stopping the
     * animation of the play icon
     */
    private void notifyPlayingItemChanged() {
        // Finds the first position whose key equals playingItemId and rebinds only that row. While
        // playingItemId is null no key matches, so nothing is refreshed.
        int changedItemPosition = 0;
        boolean found = false;
        for (; changedItemPosition < items.size(); changedItemPosition++) {
            if (items.get(changedItemPosition).getKey().equals(playingItemId)) {
                found = true;
                break;
            }
        }
        if (found) {
            this.notifyItemChanged(changedItemPosition);
        }
    }

    public ListItem removeItem(int position) {
        // position must be within range, or the list throws IndexOutOfBoundsException before
        // RecyclerView is notified.
        ListItem removed = items.remove(position);
        this.notifyItemRemoved(position);
        return removed;
    }

    public void clearItems() {
        // The playing marker is cleared together with the items, so notifyPlayingItemChanged()
        // cannot match a key from the old list.
        playingItemId = null;
        items.clear();
        this.notifyDataSetChanged();
    }

    public String getPlayingItemId() {
        return playingItemId;
    }

    public void registerPlayerListener() {
        // Registration is tied to the zone current at this moment. Unregistering looks up the
        // current zone again, so both calls should happen while the same zone is current.
        if (playbackEnabled) {
            PlayerManager.getInstance().addStatusListener(this, AppSession.getInstance().getCurrentZone());
        }
    }

    public void unregisterPlayerListener() {
        if (playbackEnabled) {
            PlayerManager.getInstance().removeStatusListener(this, AppSession.getInstance().getCurrentZone());
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////// RecyclerView.Adapter overrides ///////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Retrieve the item layout type for the given position.
     *
     * @param position Position of the item in list to get the layout type for
     * @return ItemLayoutType for the item
     */
    public ItemLayoutType getLayoutType(int position) {
        return items.get(position).getType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemViewType(int position) {
        ItemLayoutType layoutType = items.get(position).getType();
        // The ordinal is the view type, and onCreateViewHolder maps it back through layoutTypes.
        // Both sides use the same enum, so the mapping holds for any enum order.
        return layoutType.ordinal();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is always an ordinal produced by getItemViewType, so the index is within range.
        // Any layout type without a case below throws UnsupportedOperationException, and
        // ItemViewHolder must handle the same set of types.
        ItemLayoutType layoutType = layoutTypes[viewType];

        final ItemViewHolder viewHolder;
        final View itemView;
        switch (layoutType) {
            case LIST_ITEM_TEXT_SUBTEXT:
                itemView = inflater.inflate(R.layout.recycler_list_item_text_subtext, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            case LIST_ITEM_TEXT_SUBTEXT_SWITCH:
                itemView = inflater.inflate(R.layout.recycler_list_item_text_subtext_switch, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            case SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SWITCH:
                itemView = inflater.inflate(R.layout.settings_recycler_list_item_text_subtext_switch, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            case LIST_ITEM_TEXT_SWITCH:
                itemView = inflater.inflate(R.layout.recycler_list_item_text_switch, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            case SETTINGS_LIST_ITEM_TEXT_SWITCH:
                itemView = inflater.inflate(R.layout.settings_recycler_list_item_text_switch, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            case LIST_ITEM_ART_TEXT_SUBTEXT:
                itemView = inflater.inflate(R.layout.recycler_list_item_art_text_subtext, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            case LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON:
                itemView = inflater.inflate(R.layout.recycler_list_item_art_text_subtext_playicon, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            case GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT:
                itemView = inflater.inflate(R.layout.recycler_grid_item_card_view_art_text_subtext, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            case GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT_PLAYICON:
                itemView = inflater.inflate(R.layout.recycler_grid_item_card_view_art_text_subtext_playicon, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            case GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU:
                itemView = inflater.inflate(R.layout.recycler_grid_item_card_view_art_art2_text_subtext_context_menu, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            case GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT_CONTEXT_MENU:
                itemView = inflater.inflate(R.layout.recycler_grid_item_card_view_art_text_subtext_context_menu, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            case LIST_ITEM_TEXT_PRESET_HEADER:
                itemView = inflater.inflate(R.layout.generic_list_item_preset_header, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            case PRESET_GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON:
                itemView = inflater.inflate(R.layout.preset_grid_item_card_view_art_art2_text_subtext_context_menu_play_button, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            case PRESET_GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON_MODULAR:
                itemView = inflater.inflate(R.layout.preset_grid_item_card_view_art_art2_text_subtext_context_menu_play_button_modular, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            case PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT:
                itemView = inflater.inflate(R.layout.preset_list_item_art_art2_text_subtext, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            case PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON:
                itemView = inflater.inflate(R.layout.preset_list_item_art_art2_text_subtext_context_menu_play_button, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            case PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON_MODULAR:
                itemView = inflater.inflate(R.layout.preset_list_item_art_art2_text_subtext_context_menu_play_button_modular, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;

            case PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_SETTING:
                itemView = inflater.inflate(R.layout.preset_list_item_art_art2_text_subtext_setting, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            case GRID_ITEM_TILE_ICON_TEXT:
                itemView = inflater.inflate(R.layout.modular_tile_icon_text, parent, false);
                viewHolder = new ItemViewHolder(itemView, layoutType);
                break;
            default:
                throw new UnsupportedOperationException("Layout [" + layoutType + "] isn't supported");
        }
        return viewHolder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewRecycled(final ItemViewHolder holder) {
        super.onViewRecycled(holder);
        // cancel image load request if there is any for images that need to be loaded
        if (holder.artImage != null) {
            cancelImageLoad(holder.artImage);
        }
        if (holder.iconImage != null) {
            cancelImageLoad(holder.iconImage);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final ListItem data = items.get(position);
        if (data.getType() == ItemLayoutType.PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON_MODULAR
                && holder.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = 0;
        }

        // Modular item right below the preset header gets a top margin
        if(position == 1 && data.getType() == ItemLayoutType.PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON_MODULAR
                && items.get(0).getType() == ItemLayoutType.LIST_ITEM_TEXT_PRESET_HEADER) {
            // The MarginLayoutParams copy constructor keeps only width and height from the current
            // params, so any other fields of the layout manager's own params are dropped. For
            // example, a StaggeredGridLayoutManager.LayoutParams with full span becomes a plain
            // MarginLayoutParams.
            ViewGroup.MarginLayoutParams newPadding = new ViewGroup.MarginLayoutParams(holder.itemView.getLayoutParams());
            newPadding.setMargins(0, SpeakerHelper.dpToPx(holder.itemView.getContext(), 4), 0, 0);
            holder.itemView.setLayoutParams(newPadding);
        }

        // Modular item at the very top gets the same top margin
        if(position == 0 && data.getType() == ItemLayoutType.PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON_MODULAR) {
            ViewGroup.MarginLayoutParams newPadding = new ViewGroup.MarginLayoutParams(holder.itemView.getLayoutParams());
            newPadding.setMargins(0, SpeakerHelper.dpToPx(holder.itemView.getContext(), 4), 0, 0);
            holder.itemView.setLayoutParams(newPadding);
        }

        // check if all the mandatory views exist and it is filled with some data
        checkRequiredViews(data, holder);

        // When the margin blocks above have run, the item's params are a plain MarginLayoutParams,
        // so this check fails and the full-span step is skipped for that item. This step only ever
        // sets full span; it never clears it.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            if (data.isSwitchOn()) {
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
            }
        }

        // assign click listener for the whole item
        if(itemClickListener != null) {
            holder.rootView.setOnClickListener(new ItemRootClickListener(holder));
        }

        // This layout may have no title view
        if (holder.titleText != null) {
            holder.titleText.setText(data.getTitle());
            // getPosition() is used here as a drawable resource id, and -1 means none. Tile
            // layouts show it in a separate image view, while other layouts put it above the title
            // text.
            if (data.getPosition() != -1) {
                if (getLayoutType(position) == ItemLayoutType.GRID_ITEM_TILE_ICON_TEXT) {
                    ImageView source = (ImageView)holder.itemView.findViewById(R.id.image_source_browser);
                    source.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), data.getPosition()));
                } else {
                    holder.titleText.setCompoundDrawablesWithIntrinsicBounds(0, data.getPosition(), 0, 0);
                }
            }
        }

        // This layout may have no subtitle view
        if (holder.subtitleText1 != null) {
            boolean setVisible = true;
            CharSequence txt = data.getSubtitle();
            if (StringUtils.isNotBlank(txt)) {
                holder.subtitleText1.setText(txt);
            } else {
                setVisible = false;
            }
            // textLayout is found only for the two modular preset layouts, so isHidden() must only
            // be true for items using those layouts.
            if (data.isHidden()) {
                holder.subtitleText1.setVisibility(View.GONE);
                holder.textLayout.setGravity(Gravity.CENTER_VERTICAL);
            }
            // The subtitle is shown only when the text passed the check above. When neither flag
            // is set, the visibility left from the layout or a previous bind stays.
            if (data.isExpanded()) {
                holder.subtitleText1.setVisibility(setVisible ? View.VISIBLE : View.GONE);
            }
            if (data.isIndicatorVisible()) {
                holder.subtitleText1.setTextColor(data.getIndicatorRes());
            }
        }

        if (holder.subtitleText2 != null) {
            holder.subtitleText2.setText(data.getSummary());
        }

        //check primary image
        if (holder.artImage != null) {
            if(data.isContextApplied()) {
                holder.artImage.setColorFilter(
                        ContextCompat.getColor(holder.itemView.getContext(), R.color.recent_image_blocking_color));
            } else {
                holder.artImage.clearColorFilter();
            }
            // getGroupId() supplies the resource id and getGroupName() the URI of the primary
            // image. -1 and an empty or null URI mean absent.
            int iconResId = data.getGroupId();
            String uri = data.getGroupName();
            Drawable icon = data.getIcon();
            // -1 from getIconResId() means the item has no own fallback, so the adapter-wide
            // defaultImageRes is used while the URI loads or when nothing else is given.
            int defaultIconResId = data.getIconResId() != -1 ? data.getIconResId() : defaultImageRes;
            bindImage(holder.artImage, iconResId, uri, icon, defaultIconResId);
        }

        //check secondary image (badge)
        if (holder.iconImage != null) {
            if(data.isContextApplied()) {
                holder.iconImage.setColorFilter(
                        ContextCompat.getColor(holder.itemView.getContext(), R.color.recent_image_blocking_color));
            } else {
                holder.iconImage.clearColorFilter();
            }
            // getIconTint() supplies the resource id and getBadge() the URI of the badge image,
            // with the same -1 and empty rules as the primary image.
            int iconResId = data.getIconTint();
            String uri = data.getBadge();
            Drawable icon = data.getBadgeIcon();
            // The value of getBadgeCount() is used as the badge fallback resource, and -1 selects
            // the adapter default.
            int defaultIconResId = data.getBadgeCount() != -1 ? data.getBadgeCount() : defaultImageRes;
            bindImage(holder.iconImage, iconResId, uri, icon, defaultIconResId);
        }

        if(holder.playButtonImage != null) {
            holder.playButtonImage.setAlpha(data.isContextApplied() ? .5f : 1f);
        }

        if (holder.contextMenuButton != null) {
            holder.contextMenuButton.setOnClickListener(new ItemViewClickListener(data, holder));
        }

        if (holder.popupMenuButton != null) {
            holder.popupMenuButton.setOnClickListener(new ItemSecondaryClickListener(data, holder));
        }

        if (holder.playIndicator != null) {
            //only show play icon for current playing item, otherwise hide it
            if (playbackListener.isItemPlaying(data)) {
                holder.playIndicator.setIndicatorVisibility(View.VISIBLE);
                if (holder.playIndicatorBackground != null) {
                    holder.playIndicatorBackground.setVisibility(View.VISIBLE);
                }
                // playingItemId records the last bound item reported as playing.
                // notifyPlayingItemChanged() relies on it later, so a playing item that was never
                // bound is not refreshed by pause or resume events.
                playingItemId = data.getKey();
                // Animation follows isPlaying() for the current zone; the indicator is shown
                // either way.
                if (PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone())) {
                    holder.playIndicator.startAnimations();
                } else {
                    holder.playIndicator.stopAnimations();
                }
            } else {
                holder.playIndicator.setIndicatorVisibility(View.GONE);
                if (holder.playIndicatorBackground != null) {
                    holder.playIndicatorBackground.setVisibility(View.GONE);
                }
            }
        }

        if (holder.switchButton != null) {
            holder.switchButton.setChecked(data.isChecked());
            if (checkedChangeListener != null) {
                holder.switchButton.setOnCheckedChangeListener(new ItemCheckedListener(data));
            }
        }

        if (holder.settingImage != null && itemActionListener != null) {
            holder.settingImage.setOnClickListener(new ItemListButtonClickListener(holder));
        }

        // set the title alpha after the binding
        setDimmed(holder, data.isSelectable());
    }


    /**
     * Shows the recents popup menu for the given item, anchored to the given view
     */
    @SuppressLint("RestrictedApi")
    void showRecentsMenu(final View view, final ListItem item) {
        // The menu is shown through MenuPopupHelper so icons can be forced on and the menu aligned
        // to the end. These restricted appcompat classes are why the lint warning is suppressed.
        final PopupMenu subMenu = new PopupMenu(view.getContext(), view);
        subMenu.inflate(R.menu.preset_recents_menu);

        MenuPopupHelper options = new MenuPopupHelper(view.getContext(), (MenuBuilder) subMenu.getMenu(), view);
        options.setForceShowIcon(true);
        options.setGravity(Gravity.END);
        options.show();

        // Selections are forwarded with position 0 whatever row was clicked. This menu is not kept
        // in popupMenu, so release() does not dismiss it.
        subMenu.setOnMenuItemClickListener(item1 -> {
            if (contextMenuListener != null) {
                contextMenuListener.onContextMenuItemSelected(subMenu, item1, item, 0);
            }
            return true;
        });
    }

    /**
     * Binds the image to the ItemViewHolder from given parameters, the image can be bound by icon resource ID, by Drawable or by
     * the URI from where the image is loaded. When none of them is given it defaults to the default image.
     *
     * @param imageView ImageView to be filled with image content.
     * @param iconResId Resource ID of the icon which should be bound.
     * @param uri URI of image which should be bound.
     * @param drawable Drawable of the image which should be bound.
     * @param defaultRes Default image res which should be used if no image is given.
     */
    private void bindImage(ImageView imageView, int iconResId, final String uri, final Drawable drawable, int defaultRes) {
        // The sources are tried in a fixed order: resource id, then drawable, then URI, then the
        // default. -1 means no resource id, so a valid resource id wins even when a drawable or
        // URI is also given.
        if (iconResId != -1) {
            cancelImageLoad(imageView);
            imageView.setImageResource(iconResId);
        } else if (drawable != null) {
            cancelImageLoad(imageView);
            imageView.setImageDrawable(drawable);
        } else if (!TextUtils.isEmpty(uri)) {
            loadUriImage(imageView, uri, defaultRes);
        } else {
            cancelImageLoad(imageView);
            imageView.setImageResource(defaultRes);
        }
    }

    /**
     * Update list data. Uses DiffUtil to efficiently handle changes in the underlying dataset.
     *
     * @param newItemsList the new items to replace the existing ones
     * @param itemIdentityChecker decides whether two items represent the same item
     */
    public void updateItems(List<ListItem> newItemsList, final ItemDiffCallback.ItemIdentityChecker itemIdentityChecker) {
        // The diff must be calculated while items still holds the old contents, because the
        // callback is given this same list object, which is cleared on the next line. newItemsList
        // must not be the adapter's own list, or clear() would empty it before addAll() copies it.
        // Updates are dispatched only after the list holds the new contents, so RecyclerView sees
        // the new count.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ItemDiffCallback(items, newItemsList, itemIdentityChecker));
        items.clear();
        items.addAll(newItemsList);
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Loads the image from the given URI, local files are loaded directly while remote images are tracked by the view tag
     *
     * @param image ImageView to be filled with image content.
     * @param imageUri URI of image which needs to be displayed
     * @param defaultImageRes Default resource ID of image in case URI image can't be loaded
     */
    private void loadUriImage(final ImageView image, final String imageUri, final int defaultImageRes) {
        // Check if we are trying to load an image from Uri or from Application
        boolean isLocalFile = false;
        boolean startLoading = false;
        // Local file and content URIs are always displayed again and are never tagged or tracked.
        // Remote URLs are tracked through the view tag so a rebind with the same URL starts no new
        // request.
        if (imageUri.startsWith("file://") || imageUri.startsWith("content://")) {
            isLocalFile = true;
            startLoading = true;
        } else {
            final String currentUrl = (String) image.getTag();
            if (currentUrl != null) {
                // A recycled view may still hold the URL of its previous item. That request is
                // cancelled before the new one starts. When the tag already equals the URI,
                // nothing is requested again.
                if (!currentUrl.equals(imageUri)) {
                    imageLoader.cancelLoad(currentUrl);
                    startLoading = true;
                }
            } else {
                startLoading = true;
            }
        }

        if (startLoading) {
            // request display with given Uri
            imageLoader.display(imageUri, image, defaultImageRes, true);
            // we are loading an external web image, listen to the results
            if (!isLocalFile) {
                // The tag records the remote URL this view is waiting for. cancelImageLoad() reads
                // it when the holder is recycled.
                imageLoader.addListener(RecentItemAdapter.this);
                image.setTag(imageUri);
            }
        }
    }

    /**
     * Cancel image load request of the image view, if its tag holds the URL of a request.
     *
     * @param image Image for which to cancel the image load request.
     */
    private void cancelImageLoad(final ImageView image) {
        String url = (String) image.getTag();
        // Only a view with a URL in its tag has a request to cancel. Local images and images set
        // from resources or drawables leave no tag.
        if (StringUtils.isNotBlank(url)) {
            imageLoader.cancelLoad(url);
            image.setTag(null);
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////// ImageStateListener overrides /////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadCompleted(final String uri) {
        pendingTags.remove(uri);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadStarted(final String uri) {
        pendingTags.add(uri);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFailed(final String uri) {
        pendingTags.remove(uri);
    }

    /**
     * Releases the adapter. This removes the image listener, cancels all pending image loads and dismisses the open context menu.
     */
    public void release() {
        // The listener is removed before the cancel loop. If cancelLoad reported a failure back
        // through onLoadFailed while the listener was still registered, pendingTags would change
        // while this loop walks it.
        imageLoader.removeListener(RecentItemAdapter.this);
        for (String tag : pendingTags) {
            imageLoader.cancelLoad(tag);
        }
        pendingTags.clear();
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        // Cleared so a later notifyPlayingItemChanged() rebinds nothing until a playing item is
        // bound again.
        playingItemId = null;
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////// PlaybackMetadataListener overrides ///////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onMetadataChanged(ZoneId zoneId, MediaSourceType mediaSourceType, PlayerEvent playerEvent) {
        switch (playerEvent) {
            case PLAY_STARTED:
                // On play start the listener receives a new ArrayList copy of the items. Later
                // changes to this adapter's list do not alter the queue handed over, but the
                // ListItem objects themselves are shared.
                playbackListener.setPlayQueue(new ArrayList<>(items));
                playbackListener.onPlayerStateChanged(zoneId, mediaSourceType, playerEvent);
                break;
            // These events change only the state of the row already marked as playing, so only
            // that row is rebound instead of the whole list.
            case PAUSED: case EXTERNAL_PAUSE: case RESUMED: case END_OF_PLAY_QUEUE:
                notifyPlayingItemChanged();
                break;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////// ItemMoveListener overrides //////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onItemMoved(final int fromPosition, final int toPosition) {
        // Adjacent swaps shift every item between the two positions by one. For example, moving
        // from 1 to 4 swaps (1,2), (2,3) and (3,4): the items that were at 2, 3 and 4 end at 1, 2
        // and 3, and the moved item ends at 4. A single swap would move only two items.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // The notification is sent after the list has been reordered, so RecyclerView reads the
        // new order. The listener receives the same from and to positions.
        notifyItemMoved(fromPosition, toPosition);
        if (listChangeListener != null) {
            listChangeListener.onItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    @Override
    public void onItemRemoved(final int position) {
        // The listener receives the position the item had before removal.
        removeItem(position);
        if (listChangeListener != null) {
            listChangeListener.onItemRemoved(position);
        }
    }

    @Override
    public void onListChanged() {
        if (listChangeListener != null) {
            listChangeListener.onListChanged();
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////// Inner class: ItemViewHolder //////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Inner class which represents the view of the item, the fields of this class will be filled by {@link RecyclerView} adapter, this
     * class will show an item which can consist of {@link ImageView} and/or {@link TextView}.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Layout type of the view, this is used only for internal handling
         */
        final ItemLayoutType layoutType;

        /**
         * Root layout with the content of the item view
         */
        final View rootView;

        /**
         * Main text view which in most cases will be title or name of the item
         */
        final TextView titleText;

        /**
         * Optional subtitle of the item
         */
        final TextView subtitleText1;

        /**
         * Optional subtitle 2 of the item
         */
        final TextView subtitleText2;

        /**
         * Main image view which in most cases is image of the item image associated with item or album art
         */
        final ImageView artImage;

        /**
         * Optional secondary (little icon) to be shown next to the album art
         */
        final ImageView iconImage;

        /**
         * Optional context menu button for opening context menu of the item
         */
        final ImageView contextMenuButton;

        /**
         * Play indicator holder containing play icon and playback animation
         */
        final PlaybackIndicatorHolder playIndicator;

        /**
         * Background of play indicator view (used to give white background to play indicator for cards layout)
         */
        final ImageView playIndicatorBackground;

        /**
         * Check-able switch button
         */
        final CompoundButton switchButton;

        /**
         * Optional setting button of the item
         */
        final ImageView settingImage;

        /**
         * Button for opening the recents popup menu
         */
        final ImageView popupMenuButton;

        /**
         * Button to start playback
         */
        final ImageView playButtonImage;

        /**
         * Text layout containing title and subtitles
          */
        final LinearLayout textLayout;

        /**
         * Constructor which builds item view holder with the layout based on provided {@link ItemLayoutType layout type}
         *
         * @param itemView View of the item for which this item view holder is created, this is the root view of the list item layout
         * @param layoutType Layout type which should be used for item (see {@link ItemLayoutType} for attached info)
         */
        public ItemViewHolder(final View itemView, final ItemLayoutType layoutType) {
            super(itemView);
            rootView = itemView;
            this.layoutType = layoutType;
            // Every case must assign all fifteen final fields, or the constructor does not
            // compile. Views a layout lacks are set to null, and onBindViewHolder skips null
            // views.
            switch (layoutType) {
                case LIST_ITEM_TEXT_SUBTEXT:
                    textLayout = null;
                    titleText = (TextView) itemView.findViewById(R.id.text1);
                    subtitleText1 = (TextView) itemView.findViewById(R.id.text2);
                    subtitleText2 = null;
                    artImage = null;
                    iconImage = null;
                    contextMenuButton = null;
                    playIndicator = null;
                    playIndicatorBackground = null;
                    switchButton = null;
                    settingImage = null;
                    popupMenuButton = null;
                    playButtonImage = null;
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT:
                    textLayout = null;
                    titleText = (TextView) itemView.findViewById(R.id.text1);
                    subtitleText1 = (TextView) itemView.findViewById(R.id.text2);
                    subtitleText2 = null;
                    artImage = (ImageView) itemView.findViewById(R.id.album_art);
                    iconImage = null;
                    contextMenuButton = null;
                    playIndicator = null;
                    playIndicatorBackground = null;
                    switchButton = null;
                    settingImage = null;
                    popupMenuButton = null;
                    playButtonImage = null;
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON:
                    textLayout = null;
                    titleText = (TextView) itemView.findViewById(R.id.text1);
                    subtitleText1 = (TextView) itemView.findViewById(R.id.text2);
                    subtitleText2 = null;
                    artImage = (ImageView) itemView.findViewById(R.id.album_art);
                    iconImage = null;
                    contextMenuButton = null;
                    playIndicator = new PlaybackIndicatorHolder(itemView);
                    playIndicatorBackground = null;
                    switchButton = null;
                    settingImage = null;
                    popupMenuButton = null;
                    playButtonImage = null;
                    break;
                case GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU:
                    // Card layouts look up their child views inside constraint_layout rather than
                    // from the item root.
                    final View viewArtArt21 = itemView.findViewById(R.id.constraint_layout);
                    textLayout = null;
                    titleText = (TextView) viewArtArt21.findViewById(R.id.title);
                    subtitleText1 = (TextView) viewArtArt21.findViewById(R.id.text1);
                    subtitleText2 = null;
                    artImage = (ImageView) viewArtArt21.findViewById(R.id.album_art);
                    iconImage = (ImageView) viewArtArt21.findViewById(R.id.icon);
                    contextMenuButton = (ImageButton) viewArtArt21.findViewById(R.id.context_menu);
                    playIndicator = null;
                    playIndicatorBackground = null;
                    switchButton = null;
                    settingImage = null;
                    popupMenuButton = null;
                    playButtonImage = null;
                    break;
                case GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT_CONTEXT_MENU:
                    final View viewArtText1 = itemView.findViewById(R.id.constraint_layout);
                    textLayout = null;
                    titleText = (TextView) viewArtText1.findViewById(R.id.title);
                    subtitleText1 = (TextView) viewArtText1.findViewById(R.id.text1);
                    subtitleText2 = null;
                    artImage = (ImageView) viewArtText1.findViewById(R.id.album_art);
                    iconImage = null;
                    contextMenuButton = (ImageButton) viewArtText1.findViewById(R.id.context_menu);
                    playIndicator = null;
                    playIndicatorBackground = null;
                    switchButton = null;
                    settingImage = null;
                    popupMenuButton = null;
                    playButtonImage = null;
                    break;
                case GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT:
                    final View viewArtText = itemView.findViewById(R.id.constraint_layout);
                    textLayout = null;
                    titleText = (TextView) viewArtText.findViewById(R.id.title);
                    subtitleText1 = (TextView) viewArtText.findViewById(R.id.text1);
                    subtitleText2 = null;
                    artImage = (ImageView) viewArtText.findViewById(R.id.album_art);
                    iconImage = null;
                    contextMenuButton = null;
                    playIndicator = null;
                    playIndicatorBackground = null;
                    switchButton = null;
                    settingImage = null;
                    popupMenuButton = null;
                    playButtonImage = null;
                    break;
                case GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT_PLAYICON:
                    final View viewArtText2 = itemView.findViewById(R.id.constraint_layout);
                    textLayout = null;
                    titleText = (TextView) viewArtText2.findViewById(R.id.title);
                    subtitleText1 = (TextView) viewArtText2.findViewById(R.id.text1);
                    subtitleText2 = null;
                    artImage = (ImageView) viewArtText2.findViewById(R.id.album_art);
                    iconImage = null;
                    contextMenuButton = null;
                    playIndicator = new PlaybackIndicatorHolder(viewArtText2);
                    playIndicatorBackground = (ImageView) viewArtText2.findViewById(R.id.playback_indicator_background);
                    switchButton = null;
                    settingImage = null;
                    popupMenuButton = null;
                    playButtonImage = null;
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_SWITCH: case SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SWITCH:
                    textLayout = null;
                    titleText = (TextView) itemView.findViewById(R.id.text1);
                    subtitleText1 = (TextView) itemView.findViewById(R.id.text2);
                    subtitleText2 = null;
                    artImage = null;
                    iconImage = null;
                    contextMenuButton = null;
                    playIndicator = null;
                    playIndicatorBackground = null;
                    switchButton = (CompoundButton) itemView.findViewById(R.id.switch_button);
                    settingImage = null;
                    popupMenuButton = null;
                    playButtonImage = null;
                    break;
                case LIST_ITEM_TEXT_SWITCH: case SETTINGS_LIST_ITEM_TEXT_SWITCH:
                    textLayout = null;
                    titleText = (TextView) itemView.findViewById(R.id.text1);
                    subtitleText1 = null;
                    subtitleText2 = null;
                    artImage = null;
                    iconImage = null;
                    contextMenuButton = null;
                    playIndicator = null;
                    playIndicatorBackground = null;
                    switchButton = (CompoundButton) itemView.findViewById(R.id.switch_button);
                    settingImage = null;
                    popupMenuButton = null;
                    playButtonImage = null;
                    break;
                case PRESET_GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON:
                    final View viewPresetArtArt21 = itemView.findViewById(R.id.constraint_layout);
                    textLayout = null;
                    titleText = (TextView) viewPresetArtArt21.findViewById(R.id.title);
                    subtitleText1 = (TextView) viewPresetArtArt21.findViewById(R.id.text1);
                    subtitleText2 = null;
                    artImage = (ImageView) viewPresetArtArt21.findViewById(R.id.album_art);
                    iconImage = (ImageView) viewPresetArtArt21.findViewById(R.id.icon);
                    contextMenuButton = (ImageButton) viewPresetArtArt21.findViewById(R.id.context_menu);
                    playIndicator = null;
                    playIndicatorBackground = null;
                    switchButton = null;
                    settingImage = null;
                    popupMenuButton = null;
                    playButtonImage = null;
                    break;
                case PRESET_GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON_MODULAR:
                    final View viewPresetArtArt22 = itemView.findViewById(R.id.constraint_layout);
                    textLayout = (LinearLayout) itemView.findViewById(R.id.text_layout);
                    titleText = (TextView) viewPresetArtArt22.findViewById(R.id.title);
                    subtitleText1 = (TextView) viewPresetArtArt22.findViewById(R.id.text1);
                    subtitleText2 = null;
                    artImage = (ImageView) viewPresetArtArt22.findViewById(R.id.album_art);
                    iconImage = (ImageView) viewPresetArtArt22.findViewById(R.id.icon);
                    contextMenuButton = null;
                    popupMenuButton = (ImageView) viewPresetArtArt22.findViewById(R.id.popup_menu);
                    // The popup button gets a larger touch area in the modular grid layout only.
                    // The modular list layout uses the button's own bounds.
                    SpeakerHelper.expandTouchArea(popupMenuButton, 100, 100, 25, 25);
                    playButtonImage = (ImageView) viewPresetArtArt22.findViewById(R.id.play_button);
                    playIndicator = null;
                    playIndicatorBackground = null;
                    switchButton = null;
                    settingImage = null;
                    break;
                case PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT:
                    textLayout = null;
                    titleText = (TextView) itemView.findViewById(R.id.title);
                    subtitleText1 = (TextView) itemView.findViewById(R.id.text1);
                    subtitleText2 = (TextView) itemView.findViewById(R.id.text2);
                    artImage = (ImageView) itemView.findViewById(R.id.album_art);
                    iconImage = (ImageView) itemView.findViewById(R.id.icon);
                    contextMenuButton = null;
                    playIndicator = null;
                    playIndicatorBackground = null;
                    switchButton = null;
                    settingImage = null;
                    popupMenuButton = null;
                    playButtonImage = null;
                    break;
                case PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON:
                    textLayout = null;
                    titleText = (TextView) itemView.findViewById(R.id.title);
                    subtitleText1 = (TextView) itemView.findViewById(R.id.text1);
                    subtitleText2 = (TextView) itemView.findViewById(R.id.text2);
                    artImage = (ImageView) itemView.findViewById(R.id.album_art);
                    iconImage = (ImageView) itemView.findViewById(R.id.icon);
                    contextMenuButton = (ImageButton) itemView.findViewById(R.id.context_menu);
                    playIndicator = null;
                    playIndicatorBackground = null;
                    switchButton = null;
                    settingImage = null;
                    popupMenuButton = null;
                    playButtonImage = null;
                    break;
                case PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON_MODULAR:
                    textLayout = (LinearLayout) itemView.findViewById(R.id.text_layout);
                    titleText = (TextView) itemView.findViewById(R.id.title);
                    subtitleText1 = (TextView) itemView.findViewById(R.id.text1);
                    subtitleText2 = (TextView) itemView.findViewById(R.id.text2);
                    artImage = (ImageView) itemView.findViewById(R.id.album_art);
                    iconImage = (ImageView) itemView.findViewById(R.id.icon);
                    contextMenuButton = null;
                    popupMenuButton = (ImageButton) itemView.findViewById(R.id.popup_menu);
                    playIndicator = null;
                    playIndicatorBackground = null;
                    switchButton = null;
                    settingImage = null;
                    playButtonImage = (ImageView) itemView.findViewById(R.id.play_button);
                    break;
                case PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_SETTING:
                    textLayout = null;
                    titleText = (TextView) itemView.findViewById(R.id.title);
                    subtitleText1 = (TextView) itemView.findViewById(R.id.text1);
                    subtitleText2 = null;
                    artImage = (ImageView) itemView.findViewById(R.id.album_art);
                    iconImage = (ImageView) itemView.findViewById(R.id.icon);
                    contextMenuButton = null;
                    playIndicator = null;
                    playIndicatorBackground = null;
                    switchButton = null;
                    settingImage = (ImageView) itemView.findViewById(R.id.setting);
                    popupMenuButton = null;
                    playButtonImage = null;
                    break;
                case LIST_ITEM_TEXT_PRESET_HEADER:
                    textLayout = null;
                    titleText = (TextView) itemView.findViewById(R.id.text1);
                    subtitleText1 = null;
                    subtitleText2 = null;
                    artImage = null;
                    iconImage = null;
                    contextMenuButton = null;
                    playIndicator = null;
                    playIndicatorBackground = null;
                    switchButton = null;
                    settingImage = null;
                    popupMenuButton = null;
                    playButtonImage = null;
                    break;
                case GRID_ITEM_TILE_ICON_TEXT:
                    textLayout = null;
                    titleText = (TextView) itemView.findViewById(R.id.text);
                    subtitleText1 = null;
                    subtitleText2 = null;
                    artImage = null;
                    iconImage = null;
                    contextMenuButton = null;
                    playIndicator = null;
                    playIndicatorBackground = null;
                    switchButton = null;
                    settingImage = null;
                    popupMenuButton = null;
                    playButtonImage = null;
                    break;
                default:
                    throw new UnsupportedOperationException("Layout [" + layoutType + "] isn't supported");
            }
        }
    }

    /**
     * Interface which is used for finding the currently playing item and for listening to playback events.
     */
    public interface PlaybackListener {

        /**
         * Checks whether the given item is the one currently playing
         *
         * @param listItem Item which should be checked
         * @return True if the item is currently playing, false otherwise
         */
        boolean isItemPlaying(final ListItem listItem);

        /**
         * Called by the adapter with a copy of its items when playback starts
         * @param items used to set play queue to the player
         */
        void setPlayQueue(List<ListItem> items);

        /**
         * Called when the player state change for the items
         */
        void onPlayerStateChanged(ZoneId zoneId, MediaSourceType mediaSourceType, PlayerEvent playerEvent);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////// Inner class: ItemClickListener ///////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Interface used for registering {@link ItemClickListener}, this is called when the item in list is clicked
     */
    public interface ItemClickListener {
        /**
         * Called when the item is clicked
         *
         * @param view View of the item which was clicked
         * @param position Position of the item which was clicked
         * @param listItem Data of the item which was clicked
         */
        void onItemClick(final View view, final int position, final ListItem listItem);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////// Inner class: ItemActionListener //////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Interface used for registering {@link ItemActionListener}, this is  called when a actionable item in a list is selected
     */
    public interface ItemActionListener {
        /**
         * Called when a actionable (i.e it has an action button) is clicked
         *
         * @param listItem Data of the item which was clicked
         * @param position Position of the item which was clicked
         */
        void onItemAction(final ListItem listItem, final int position);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////// Inner class: ListChangeListener //////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Interface used for registering {@link ListChangeListener}, this is called when order of the list is changed or when existing item is
     * removed
     */
    public interface ListChangeListener {
        /**
         * Called when the list is changed
         */
        void onListChanged();

        /**
         * Called when the item is removed from the list
         *
         * @param position Position of item which was removed
         */
        void onItemRemoved(final int position);

        /**
         * Called when position of item is changed
         *
         * @param fromPosition Original position from which item was moved
         * @param toPosition Target position to which item was moved
         */
        void onItemMoved(final int fromPosition, final int toPosition);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////// Inner class: ContextMenuListener ////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Interface used for registering {@link ContextMenuListener}, this is called when the context menu is opened for the item, when
     * context menu of the item is closed or when the selection on item in opened context menu is made
     */
    public interface ContextMenuListener {

        /**
         * Called when context menu is visually opened for the item
         *
         * @param view Item view for which to open context menu
         * @param listItem Data of the item for which context menu was opened
         * @param position Position of item for which context menu was opened
         */
        void onContextMenuOpen(final View view, final ListItem listItem, final int position);

        /**
         * Called when the context menu is being created for the item, called before the menu is actually shown
         *
         * @param contextMenu Actual context menu which to be filled with menu items
         * @param listItem Data of the item for which context menu was created
         * @param position Position of item for which context menu was created
         */
        void onContextMenuCreated(final PopupMenu contextMenu, final ListItem listItem, final int position);

        /**
         * Called when menu item on menu is selected
         *
         * @param contextMenu Actual menu which has been selected
         * @param menuItem Context menu item from the menu which was selected
         * @param listItem Data of the item for which context menu was opened
         * @param position Position of item for which context menu was created
         * @return True if consumed the menu selection, false otherwise
         */
        boolean onContextMenuItemSelected(final PopupMenu contextMenu, final MenuItem menuItem, final ListItem listItem, final int position);

        /**
         * Called when the context menu is closed / dismissed for item
         *
         * @param contextMenu Actual context menu which was dismissed
         * @param listItem Data of the item for which context menu was dismissed
         * @param position Position of item for which context menu was dismissed
         */
        void onContextMenuDismissed(final PopupMenu contextMenu, final ListItem listItem, final int position);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////// Inner class: CheckedChangeListener //////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Interface used for registering {@link CheckedChangeListener}, this is called when the item is checked or unchecked
     */
    public interface CheckedChangeListener {

        /**
         * Called when the item is checked or unchecked
         *
         * @param buttonView Button view which was check or unchecked
         * @param listItem Item for which this check was made
         * @param isChecked True if item was checked, false otherwise
         */
        void onItemChecked(final CompoundButton buttonView, final ListItem listItem, final boolean isChecked);
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////// Action listener implementations //////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private class ItemRootClickListener implements View.OnClickListener {
        final ItemViewHolder holder;

        ItemRootClickListener(final ItemViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, not at bind time, so it follows moves and
            // removals. NO_POSITION means the holder is no longer backed by an item, and the click
            // is ignored.
            if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(v, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
            }
        }
    }

    /**
     * Click listener that shows the context menu of the item
     */
    private class ItemViewClickListener implements ImageView.OnClickListener {

        final ListItem item;

        final ItemViewHolder holder;

        ItemViewClickListener(final ListItem item, final ItemViewHolder holder) {
            this.item = item;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The item is the one captured at bind time, while the position is read at click time
            // and can be NO_POSITION.
            showContextMenu(holder.contextMenuButton, item, holder.getAdapterPosition());
        }
    }

    /**
     * Click listener that shows the recents popup menu of the item
     */
    private class ItemSecondaryClickListener implements ImageView.OnClickListener {

        final ListItem item;

        final ItemViewHolder holder;

        ItemSecondaryClickListener(final ListItem item, final ItemViewHolder holder) {
            this.item = item;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            showRecentsMenu(holder.popupMenuButton, item);
        }
    }

    /**
     * Listener for context menu item click, this is used only for forwarding the listener call to the list item listener provided in
     * constructor
     */
    class ItemMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        final ListItem item;
        final int position;

        ItemMenuItemClickListener(final ListItem item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(final MenuItem menuItem) {
            // popupMenu is read at click time, so the listener receives the most recently opened
            // context menu.
            if (contextMenuListener != null) {
                return contextMenuListener.onContextMenuItemSelected(popupMenu, menuItem, item, position);
            }
            return false;
        }
    }

    /**
     * Listener for dismissal of the context menu, this is used only for forwarding the listener call to the list item listener provided in
     * constructor
     */
    class ItemMenuDismissListener implements PopupMenu.OnDismissListener {

        final ListItem item;
        final int position;

        ItemMenuDismissListener(final ListItem item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onDismiss(final PopupMenu menu) {
            if (contextMenuListener != null) {
                contextMenuListener.onContextMenuDismissed(menu, item, position);
            }
        }
    }

    /**
     * Listener for check changes, this is used only for forwarding the listener call to the list item listener provided in constructor
     */
    class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {

        ListItem item;

        ItemCheckedListener(ListItem item) {
            this.item = item;
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Attached only when checkedChangeListener is non-null, so the call needs no null
            // check.
            checkedChangeListener.onItemChecked(buttonView, item, isChecked);
        }
    }

    private class ItemListButtonClickListener implements View.OnClickListener {
        final ItemViewHolder holder;

        ItemListButtonClickListener(final ItemViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // itemActionListener is non-null here, because this listener is only attached when it
            // was set at bind time.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemActionListener.onItemAction(items.get(holder.getAdapterPosition()), holder.getAdapterPosition());
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////// Util methods /////////////////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Helper method of handling open of the context menu, this builds the context menu based on items context menu id.
     *
     * @param view View for which to show popup menu, this is used as the anchor for popup menu
     * @param listItem Item for which to show context menu
     * @param position Position of item in list for which to show context menu
     */
    void showContextMenu(final View view, final ListItem listItem, final int position) {
        // Each opening replaces popupMenu, so release() and ItemMenuItemClickListener only see the
        // most recently opened menu. getTextColor() is used here as the menu resource id.
        popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.inflate(listItem.getTextColor());
        // Without a contextMenuListener the menu is still shown, but selections and dismissals are
        // not forwarded anywhere.
        if (contextMenuListener != null) {
            contextMenuListener.onContextMenuCreated(popupMenu, listItem, position);
            popupMenu.setOnMenuItemClickListener(new ItemMenuItemClickListener(listItem, position));
            popupMenu.setOnDismissListener(new ItemMenuDismissListener(listItem, position));
        }
        popupMenu.show();

    }

    /**
     * Check if all mandatory views exist and it is filled with some data
     *
     * @param data Data of the item for which to check the views
     * @param holder Holder where the items are stored
     */

    private void checkRequiredViews(ListItem data, ItemViewHolder holder) {
        // A null text counts as absent. For images, -1 and a null name count as absent, so an
        // empty string still needs a view.
        if (data.getTitle() != null && holder.titleText == null) {
            throw new IllegalStateException("TitleText provided without mTitleTextView, check for correct usage of " +
                    "RecyclerAdapterLayoutTypeEnum");
        }
        if (data.getSubtitle() != null && holder.subtitleText1 == null) {
            throw new IllegalStateException("Subtext provided without mSubTitleTextView1, check for correct usage of " +
                    "RecyclerAdapterLayoutTypeEnum");
        }

        if (data.getSummary() != null && holder.subtitleText2 == null) {
            throw new IllegalStateException("Subtext provided without mSubTitleTextView2, check for correct usage of " +
                    "RecyclerAdapterLayoutTypeEnum");
        }

        if ((data.getGroupName() != null || data.getGroupId() != -1) && holder.artImage == null) {
            throw new IllegalStateException("Image provided without mIconImageView, check for correct usage of " + "RecyclerAdapterLayoutTypeEnum");
        }

        if ((data.getBadge() != null || data.getIconTint() != -1) && holder.iconImage == null) {
            throw new IllegalStateException("Image2 provided without mIconImageView2, check for correct usage of " + "RecyclerAdapterLayoutTypeEnum");
        }
    }

    /**
     * Sets the alpha of the title view: 0.4 when {@code isSelectable} is true, fully opaque otherwise.
     *
     * @param holder Holder whose state should be set
     * @param isSelectable Indication whether the title should be dimmed or not
     */
    private void setDimmed(final ItemViewHolder holder, final boolean isSelectable) {
        if (holder.titleText != null) {
            float dimmedAlpha = isSelectable ? 0.4f : 1.0f;
            holder.titleText.setAlpha(dimmedAlpha);
        }
    }

}
