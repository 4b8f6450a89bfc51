/*
 * Renders a list of ListItem2 entries in an Android list view. Each row's layout is picked by the
 * item's ListItemType, and the adapter binds whichever of the item's fields that layout has a view
 * for. A ViewHolder stored as the row's tag caches its child views, so a recycled row skips
 * inflation and only the bind phase runs; validateViews rejects an item whose content has no
 * matching view before anything is bound. Listener objects built on each bind with the adapter,
 * item and position route taps, touches, seek, spinner and menu events toward ItemActionListener
 * and ItemMenuListener. When listensToPlayer is set, the adapter registers with PlayerManager for
 * the session's current zone and passes pause, resume and start events to PlayQueryInterface while
 * the caller reports it active; it also records image loads reported through ImageManager
 * callbacks. release() dismisses the last popup menu, cancels loads still recorded and removes the
 * player registration.
 */
package com.solrovia.playfi.widget.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiSeekBar;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.speaker.TintUtils;
import com.solrovia.playfi.widget.ImageManager;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PlaybackIndicatorHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter to be used for views presenting items as part of a list.
 * <p>
 * The layout of each row is chosen by the item's {@link ListItemType}.
 * The row content is rendered based on how the {@link ListItem2} members are set.
 */
public class GenericListAdapter extends BaseAdapter implements ImageManager.ImageStateListener, PlaybackMetadataListener {

    /**
     * Shared ImageManager instance. loadArt hands it remote and local art URLs, this adapter
     * receives its start, complete and fail callbacks, and release() removes the adapter as its
     * listener and cancels any load still recorded in pendingTags.
     */
    private final ImageManager imageLoader;
    /**
     * Inflater built from the constructor's context. bindItemView swaps in a themed copy for items
     * that name a theme, and its context also supplies the circle background drawable put behind
     * album art.
     */
    private final LayoutInflater inflater;
    /**
     * The caller's own list object, stored by reference, so clearItems, addItems and replaceItems
     * change the caller's list too. None of these methods calls notifyDataSetChanged; the caller
     * must do that for the list view to redraw.
     */
    private final List<ListItem2> items;
    /**
     * Must be non-null, because the constructor calls shouldOverrideCount on it right away. Each
     * getView asks it for the transition style, getItemViewType uses its tag in a log line, and
     * many bind steps query it per item.
     */
    final ItemActionListener itemListener;
    /**
     * May be null. showContextMenu then still shows the popup, but registers no open, click or
     * dismiss callbacks for it.
     */
    final ItemMenuListener menuListener;
    /**
     * Fallback image resource for album art when the item's getSortOrder() returns -1. It is shown
     * as the placeholder while a remote URL loads, and on its own when the item supplies no
     * resource, drawable or URL.
     */
    private final int defaultIconRes;
    /**
     * URLs for which ImageManager reported a load start but no completion or failure yet. It is an
     * ArrayList, so a URL started twice appears twice and needs two callbacks before it leaves the
     * list; release() cancels every entry still present and then empties it.
     */
    private final List<String> pendingTags = new ArrayList<String>();
    /**
     * Value returned by getViewTypeCount. Under the Adapter contract, every value that
     * getItemViewType returns must lie between 0 and viewTypeCount - 1; here those values come
     * from each item's getViewType(). With a count of 3, types 0, 1 and 2 are allowed. ListView
     * recycles rows by that type, which is how a convertView of the matching layout reaches
     * bindItemView.
     */
    private final int viewTypeCount;
    /**
     * Gates every PlayerManager registration and removal in this class. When false, the adapter
     * never becomes a status listener and onMetadataChanged is not driven by player registration
     * made here.
     */
    private final boolean listensToPlayer;
    /**
     * Read once from the listener at construction, so later changes in shouldOverrideCount are not
     * seen. When true, the count view shows item.getHint(); when false it shows position + 1, and
     * validateViews rejects any item that carries a hint.
     */
    private final boolean overrideCountView;
    /**
     * Required whenever a bound layout has a play indicator or the adapter listens to the player.
     * onMetadataChanged and the play-indicator branch of updatePlayIcon call it without a null
     * check; only the now-playing-icon branch checks it.
     */
    private final PlayQueryInterface playQuery;
    /**
     * Most recent popup created by showContextMenu. A new menu replaces the reference, so
     * release() can dismiss only the last one. It is package-visible, so listener classes in this
     * package can reach it.
     */
    PopupMenu contextMenu;
    /**
     * Position last bound while its item reported playing, or -1. It is set only inside
     * updatePlayIcon during a bind. notifyDataSetChanged, notifyDataSetInvalidated and release
     * reset it, so after a data change it stays -1 until the playing row is bound again.
     */
    private int playingPosition;

    /**
     * Throws IllegalArgumentException for a null list, so an empty list is the way to start with
     * no rows. The player registration happens here only if the list already has items; a list
     * that starts empty is registered later by addItems when its first items arrive.
     */
    public GenericListAdapter(final Context context, final List<ListItem2> items, final int defaultIconRes, final ItemMenuListener itemMenuListener, final PlayQueryInterface playQueryInterface,
                              final ItemActionListener itemListener, final int viewTypeCount, final boolean listensToPlayer) {
        super();
        if (items == null) {
            throw new IllegalArgumentException("List of items can't be null, should at least be an empty list");
        } else {
            // Runs before the list is stored, so checks placed in checkItems would stop a bad list
            // before the adapter holds it.
            checkItems(items, itemListener);
            this.items = items;
        }
        // The image manager is taken here, but this adapter is added as its listener only when
        // loadArt starts a remote load.
        this.imageLoader = ImageManager.getInstance();
        // The system inflater for the given context. Per-item themes are applied later by wrapping
        // its context, not by changing this inflater.
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.menuListener = itemMenuListener;
        this.playQuery = playQueryInterface;
        this.itemListener = itemListener;
        this.defaultIconRes = defaultIconRes;
        // -1 means no playing row has been bound yet.
        this.playingPosition = -1;
        this.viewTypeCount = viewTypeCount;
        this.listensToPlayer = listensToPlayer;
        // The listener is used here without a null check, so a null itemListener fails during
        // construction with a NullPointerException.
        this.overrideCountView = itemListener.shouldOverrideCount();

        // Register this adapter as a player listener if the list item should listen to the player
        if (listensToPlayer && !this.items.isEmpty()) {
            // The zone is read from AppSession at each registration and each removal, so every
            // call targets whichever zone the session reports at that moment.
            PlayerManager.getInstance().addStatusListener(this, AppSession.getInstance().getCurrentZone());
        }
    }

    /**
     * This will unregister the listener, making the adapter not listen to the player anymore.
     */
    public void unregisterPlayerListener() {
        // Unlike registration, removal runs whether or not the list is empty, so a list that was
        // emptied still gets removed.
        if (listensToPlayer) {
            PlayerManager.getInstance().removeStatusListener(this, AppSession.getInstance().getCurrentZone());
        }
    }

    /**
     * This will register the listener, making the adapter listen to player events.
     */
    public void registerPlayerListener() {
        // Same condition as the constructor. With an empty list nothing is registered here, and
        // addItems registers once items arrive.
        if (listensToPlayer && !this.items.isEmpty()) {
            PlayerManager.getInstance().addStatusListener(this, AppSession.getInstance().getCurrentZone());
        }
    }

    @Override
    public int getCount() {
        // Reads the live list, so items added or cleared through this adapter or by the caller
        // show up once the list view is notified.
        return items.size();
    }

    @Override
    public ListItem2 getItem(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row reports id 0, whatever its item, so row ids cannot tell two items apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A NullPointerException here means the list holds a null item at this position. The catch
        // logs the list tag, the position and the list size, then rethrows, so the failure still
        // reaches the caller.
        try {
            return getItem(position).getViewType();
        } catch (NullPointerException e) {
            Logger.debug("GenericListAdapter", "getItemViewType for list [" + itemListener.getTag() + "] Position [" + position + "] Item size [" + items.size() + "]");
            throw e;
        }
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The listener's style is fetched on every call but only used when a new row is inflated;
        // recycled rows keep the padding applied when they were created.
        return bindItemView(position, convertView, parent, getItem(position), itemListener.getStyle());
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every getViewType() value the items can return, as described on the field.
        return viewTypeCount;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Per-item enablement. AbsListView does not deliver item clicks to rows reported as
        // disabled.
        return items.get(position).isEnabled();
    }

    @Override
    public void notifyDataSetChanged() {
        // Reset before the observers are told, so the rows bound in response can set the playing
        // position again from fresh data.
        playingPosition = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Same reset as notifyDataSetChanged, for the invalidated case.
        playingPosition = -1;
        super.notifyDataSetInvalidated();
    }

    @Override
    public void onLoadCompleted(String imageUrl) {
        // Removes one occurrence of the URL; a URL that is not present leaves the list unchanged.
        pendingTags.remove(imageUrl);
    }

    @Override
    public void onLoadFailed(String imageUrl) {
        // A failed load is dropped the same way as a completed one, so release() does not cancel
        // it later.
        pendingTags.remove(imageUrl);
    }

    public void clearItems(){
        // Empties the caller's list without notifying the list view or touching the player
        // registration. replaceItems calls it first, so the empty-to-non-empty check in addItems
        // passes.
        items.clear();
    }

    /**
     * Retrieves the last position of the playing icon.
     *
     * @return The position of the playing icon, or -1 if none was set since the last data change.
     */
    public int getPlayingPosition() {
        // The value reflects only rows bound since the last reset, not a scan of the whole list.
        return playingPosition;
    }

    /**
     * Set/Reset selected state on an item
     *
     * @param holder Holder of data
     * @param item   item
     * @param position position in the list
     */
    private void setItemSelection(ViewHolder holder, ListItem2 item, int position) {
        // check and set state
        if (itemListener != null) {
            // A single answer from isItemCurrent drives every view. Each view the layout has is
            // set to true or false explicitly, so a recycled row does not keep the selected state
            // of the item it showed before. For example, a row that was current, reused for an
            // item that is not, has its title and subtitles set back to unselected.
            final boolean useNowPlayingState = itemListener.isItemCurrent(item, position);

            if (holder.albumArt != null) {
                holder.albumArt.setSelected(useNowPlayingState);
            }
            if(holder.iconNumber != null){
                holder.iconNumber.setSelected(useNowPlayingState);
            }
            if (holder.title != null) {
                holder.title.setSelected(useNowPlayingState);
            }
            if (holder.subtitle1 != null) {
                holder.subtitle1.setSelected(useNowPlayingState);
            }
            if (holder.subtitle2 != null) {
                holder.subtitle2.setSelected(useNowPlayingState);
            }
            if (holder.subtitle3 != null) {
                holder.subtitle3.setSelected(useNowPlayingState);
            }
            if (holder.subtitle4 != null) {
                holder.subtitle4.setSelected(useNowPlayingState);
            }
            if(holder.info != null){
                holder.info.setSelected(useNowPlayingState);
            }
            if (holder.menuIcon != null) {
                holder.menuIcon.setSelected(useNowPlayingState);
            }
            if(holder.nowPlayingIcon != null){
                holder.nowPlayingIcon.setSelected(useNowPlayingState);
            }
            if(holder.counterText != null){
                holder.counterText.setSelected(useNowPlayingState);
            }
            if(holder.decButton != null){
                holder.decButton.setSelected(useNowPlayingState);
            }
            if(holder.incButton != null){
                holder.incButton.setSelected(useNowPlayingState);
            }
            if (holder.speakerSeekBar != null) {
                holder.speakerSeekBar.setSelected(useNowPlayingState);
            }
        }
    }

    @Override
    public void onLoadStarted(String tag) {
        // Duplicates are kept, so each start needs a matching completion or failure callback
        // before the URL leaves the list.
        pendingTags.add(tag);
    }

    @Override
    public void onMetadataChanged(ZoneId zoneId, MediaSourceType mediaSourceType, PlayerEvent event) {
        // Only pause, external pause, resume and play-start events are passed on; every other
        // PlayerEvent is ignored. Nothing is rebound here, so the caller decides whether to
        // refresh the rows.
        switch (event) {
            case PAUSED:
            case EXTERNAL_PAUSE:
            case RESUMED:
            case PLAY_STARTED:
                // The event is forwarded only while the caller reports this adapter as active, so
                // an adapter kept off screen stays registered but silent.
                if (playQuery.isAdapterActive(this)) {
                    playQuery.onPlaybackStateChanged(zoneId, mediaSourceType, event);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Interface to query state from the caller
     */
    public interface PlayQueryInterface {
        /**
         * Alert the caller on a player event. This will only be called if the adapter is active
         *
         * @param zoneId          The zoneId of the player
         * @param mediaSourceType The mediasourcetype of the player
         * @param playerEvent     Which event happened
         *
         * @see #isAdapterActive(GenericListAdapter)
         */
        void onPlaybackStateChanged(ZoneId zoneId, MediaSourceType mediaSourceType, PlayerEvent playerEvent);

        /**
         * Whether the caller is currently showing this adapter.
         *
         * @return See summary
         */
        boolean isAdapterActive(GenericListAdapter adapter);

        /**
         * Checks if the {@code item} is the one that is currently playing
         *
         * @param item     the item that may or may not be playing
         * @param position The item position at the current view that may or may not be playing
         *
         * @return true if the item is now playing
         */
        boolean isItemPlaying(ListItem2 item, int position);
    }

    /**
     * Callbacks for the context menu of the items.
     */
    public interface ItemMenuListener {
        /**
         * @param view     The view containing the contextmenu
         * @param item     the item that contains the contextmenu
         * @param position The position of the view.
         */
        void onItemContextClicked(View view, ListItem2 item, int position);

        /**
         * @param contextMenu Object reference to the contextMenu
         * @param item        The item that contained the contextmenu
         * @param position    The position of the view.
         */
        void onMenuDismissed(PopupMenu contextMenu, ListItem2 item, int position);

        /**
         * Called when a user picks an item from the menu
         *
         * @param contextMenu Object reference to the contextMenu
         * @param menuItem    The {@link android.view.MenuItem} that the user picked
         * @param item        The item that contained the contextmenu
         * @param position    The position of the view.
         */
        boolean onMenuItemSelected(PopupMenu contextMenu, MenuItem menuItem, ListItem2 item, int position);

        /**
         * Called before the menu is shown
         *
         * @param contextMenu Object reference to the contextMenu for adjusting it
         * @param item        The item that contained the contextmenu
         * @param position    The position of the view.
         */
        void onMenuOpened(PopupMenu contextMenu, ListItem2 item, int position);

    }

    /**
     * Interface for callbacks to be invoked to handle the different events related to the items and the generic list.
     */
    public interface ItemActionListener {

        /**
         * @return the transition type applied to newly inflated rows.
         */
        AppSession.TransitionType getStyle();

        boolean onItemTextLongPressed(final ListItem2 item, final int position, final TextView tv);

        boolean onItemTextTouched(final ListItem2 item, final int position, final TextView tv);

        void onItemTextClicked(final ListItem2 item, final int position, final TextView tv);

        void onItemAction(final ListItem2 item, final int position, int actionId, long checked);

        void onItemCheckChanged(ListItem2 item, int position, CompoundButton button, boolean b);

        boolean onItemDragged(ListItem2 item, int fromPosition, int toPosition);

        void onItemDeleted(ListItem2 item, int position);

        boolean onItemDropped(ListItem2 item, int fromPosition, int toPosition);

        /**
         * @return true if the count view shows the item's own text instead of its position.
         */
        boolean shouldOverrideCount();

        void onItemSwiped(ListItem2 item, int position);

        boolean onItemTextReleased(ListItem2 item, int position);

        boolean isItemInfoVisible(ListItem2 item, int position);

        boolean isItemLocked(ListItem2 item, int position);

        /**
         * @param item the {@link ListItem2} being bound.
         * @param position the {@link ListItem2} position in the list
         * @return true to mark the item's views as selected.
         */
        boolean isItemCurrent(ListItem2 item, int position);

        boolean isItemPlayable(ListItem2 item, int position);

        /**
         * @param item the {@link ListItem2} being bound.
         * @param position the {@link ListItem2} position in the list
         * @return true if the item's icon gets a click listener.
         */
        boolean hasIconAction(ListItem2 item, int position);

        boolean onItemLongClicked(ListItem2 item, int position);

        void onItemMenuOpened(ListItem2 item, int position);

        /**
         * Used for logging purpose
         * @return a tag identifying the list
         */
        String getTag();
    }

    /**
     * Two phases. When convertView is null, the item's ListItemType picks a layout to inflate, its
     * child views are stored in a new ViewHolder set as the row's tag, and the row gets the
     * transition padding. A recycled row skips straight to binding with the holder from its tag.
     * ListView hands back rows by view type, so items that share a getViewType() value must also
     * share a ListItemType layout; otherwise the reused holder lacks views the item needs and
     * validateViews throws. Binding then fills each view the holder has, in a fixed order.
     */
    protected final View bindItemView(final int position, View convertView, final ViewGroup parent, final ListItem2 item, final AppSession.TransitionType transitionType) {
        View rowView;
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // The type chooses the layout only here, at inflation; later binds on this row use the
            // layout type recorded in the holder.
            ListItemType type = item.getType();
            // The value of item.getPosition() is used as a theme resource for inflation; -1 means
            // the row is inflated with the adapter's own inflater.
            final int theme = item.getPosition();
            LayoutInflater inflater = this.inflater;
            if (theme != -1) {
                // A ContextThemeWrapper gives back its own inflater from getSystemService, so
                // views inflated through it pick up the wrapped theme.
                Context themedContext = new ContextThemeWrapper(inflater.getContext(), theme);
                inflater = (LayoutInflater)themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            // Set by only three layouts, the two subtext-with-button rows and the counter box. It
            // gets a ConsumingTouchListener after the switch; for every other layout it stays null
            // and no touch listener is attached.
            View containerToGetInvalidation = null;
            switch (type) {
                case LIST_ITEM_ART_TEXT_SUBTEXT_SUBTEXT:
                    // Inflating with the parent but attachToRoot false gives the row the parent's
                    // layout params without adding it; the list view attaches the returned row
                    // itself.
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_subtext, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.album_art);
                    // This layout uses framework ids for its text views. Holder fields the layout
                    // does not fill stay null, and those nulls decide which bind steps run and
                    // which item fields validateViews accepts.
                    viewHolder.title = (TextView)rowView.findViewById(android.R.id.title);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(android.R.id.text1);
                    viewHolder.subtitle2 = (TextView)rowView.findViewById(android.R.id.text2);
                    break;
                case LIST_ITEM_HEADER:
                    rowView = inflater.inflate(R.layout.generic_list_item_separator, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.list_separator);
                    break;
                case LIST_ITEM_HEADER_UNDERLINE:
                    rowView = inflater.inflate(R.layout.generic_list_item_separator_underline, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.list_separator);
                    break;
                case LIST_ITEM_COLORABLE_HEADER:
                    rowView = inflater.inflate(R.layout.generic_list_item_colorable_separator, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.list_separator);
                    break;
                case LIST_ITEM_ART_TEXT:
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.album_art);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    break;
                case LIST_ITEM_TEXT_INFO:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_info, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    // The second text view of this layout is held as the info view, not as a
                    // subtitle, so items for it carry their text in getContentDescription().
                    viewHolder.info = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    break;
                case LIST_ITEM_TEXT_INFO_BUTTON:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_info_button, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.txtTitle);
                    viewHolder.info = (TextView)rowView.findViewById(R.id.txtInfo);
                    // The button area is kept as a plain View; binding only dims it and attaches a
                    // click listener.
                    viewHolder.buttonArea = rowView.findViewById(R.id.btnInfo);
                    break;
                case LIST_ITEM_ART_TEXT_CONTEXT_MENU:
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text_menu, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.album_art);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.menuIcon = (ImageView)rowView.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_subtext, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_SUBTEXT:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_subtext2, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.subtitle2 = (TextView)rowView.findViewById(R.id.text3);
                    break;
                case SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SUBTEXT:
                    rowView = inflater.inflate(R.layout.settings_list_item_text_subtext2, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.subtitle2 = (TextView)rowView.findViewById(R.id.text3);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_subtext3, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.subtitle2 = (TextView)rowView.findViewById(R.id.text3);
                    viewHolder.subtitle3 = (TextView)rowView.findViewById(R.id.text4);
                    break;
                case SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT:
                    rowView = inflater.inflate(R.layout.settings_list_item_text_subtext3, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.subtitle2 = (TextView)rowView.findViewById(R.id.text3);
                    viewHolder.subtitle3 = (TextView)rowView.findViewById(R.id.text4);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT_SUBTEXT:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_subtext4, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.subtitle2 = (TextView)rowView.findViewById(R.id.text3);
                    viewHolder.subtitle3 = (TextView)rowView.findViewById(R.id.text4);
                    viewHolder.subtitle4 = (TextView)rowView.findViewById(R.id.text5);
                    break;
                case SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT_SUBTEXT:
                    rowView = inflater.inflate(R.layout.settings_list_item_text_subtext4, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.subtitle2 = (TextView)rowView.findViewById(R.id.text3);
                    viewHolder.subtitle3 = (TextView)rowView.findViewById(R.id.text4);
                    viewHolder.subtitle4 = (TextView)rowView.findViewById(R.id.text5);
                    break;
                case LIST_ITEM_SUBTEXT_SUBTEXT_SUBTEXT_BUTTON:
                    rowView = inflater.inflate(R.layout.generic_list_item_subtext3_button, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle2 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.subtitle3 = (TextView)rowView.findViewById(R.id.text3);
                    viewHolder.actionButton = (Button)rowView.findViewById(R.id.button1);
                    // The container receives the touch listener set after the switch, as noted
                    // where the variable is declared.
                    containerToGetInvalidation = rowView.findViewById(R.id.list_item_container);
                    break;
                case LIST_ITEM_SUBTEXT_SUBTEXT_BUTTON:
                    rowView = inflater.inflate(R.layout.generic_list_item_subtext2_button, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle2 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.actionButton = (Button)rowView.findViewById(R.id.button1);
                    containerToGetInvalidation = rowView.findViewById(R.id.list_item_container);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT:
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text_styleable_subtext, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.album_art);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU:
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_menu, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.album_art);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.menuIcon = (ImageView)rowView.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_TEXT:
                    rowView = inflater.inflate(R.layout.generic_list_item_simple, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(android.R.id.text1);
                    break;
                case SETTINGS_LIST_ITEM_TEXT:
                    rowView = inflater.inflate(R.layout.settings_list_item_text, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(android.R.id.text1);
                    break;
                case LIST_ITEM_TEXT_WITH_DIVIDER:
                    rowView = inflater.inflate(R.layout.generic_list_item_simple_with_divider, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    break;
                case LIST_ITEM_TEXT_PLAYICON:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_playicon, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    // The indicator holder is built from the whole row and finds its own views
                    // there; updatePlayIcon only shows, hides, starts or stops it.
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    break;
                case LIST_ITEM_TEXT_PLAYICON_ICON:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_playicon_icon, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.icon = (ImageView)rowView.findViewById(R.id.icon1);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_PLAYICON:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_subtext_playicon, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    break;
                case LIST_ITEM_ART_TEXT_PLAYICON:
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text_playicon, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.album_art);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    break;
                case LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU:
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text_playicon_menu, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.album_art);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    viewHolder.menuIcon = (ImageView)rowView.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_subtext_menu, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.menuIcon = (ImageView)rowView.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_subtext_playicon_menu, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    viewHolder.menuIcon = (ImageView)rowView.findViewById(R.id.context_menu);

                    break;
                case LIST_ITEM_COUNT_TEXT_PLAYICON_CONTEXT_MENU:
                    rowView = inflater.inflate(R.layout.generic_list_item_count_text_playicon_menu, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(android.R.id.text1);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    viewHolder.menuIcon = (ImageView)rowView.findViewById(R.id.context_menu);
                    viewHolder.count = (TextView)rowView.findViewById(R.id.count);
                    break;
                case LIST_ITEM_COUNT_TEXT_SUBTEXT_PLAYICON:
                    rowView = inflater.inflate(R.layout.generic_list_item_count_text_subtext_playicon, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    viewHolder.count = (TextView)rowView.findViewById(R.id.count);
                    break;
                case LIST_ITEM_COUNT_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU:
                    rowView = inflater.inflate(R.layout.generic_list_item_count_text_subtext_playicon_menu, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    viewHolder.menuIcon = (ImageView)rowView.findViewById(R.id.context_menu);
                    viewHolder.count = (TextView)rowView.findViewById(R.id.count);
                    break;
                case LIST_ITEM_COUNT_TEXT_SUBTEXT_DELETE_DRAG:
                    rowView = inflater.inflate(R.layout.generic_list_item_count_text_subtext_dragsort, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.deleteButton = (ImageView)rowView.findViewById(R.id.delete_button);
                    viewHolder.count = (TextView)rowView.findViewById(R.id.count);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON:
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_playicon, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.album_art);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU:
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_playicon_menu, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.album_art);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    viewHolder.menuIcon = (ImageView)rowView.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_DRAG:
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_playicon_drag, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.album_art);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_INFO_PLAYICON_CONTEXT_MENU:
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_info_playicon_menu, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.album_art);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.info = (TextView)rowView.findViewById(R.id.text3);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    viewHolder.menuIcon = (ImageView)rowView.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_INFO_PLAYICON:
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_info_playicon, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.album_art);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.info = (TextView)rowView.findViewById(R.id.text3);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_SUBTEXT_PLAYICON_CONTEXT_MENU:
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_subtext_playicon_menu, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.album_art);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.subtitle2 = (TextView)rowView.findViewById(R.id.text3);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    viewHolder.menuIcon = (ImageView)rowView.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_TEXT_PLAYICON_CONTEXT_MENU:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_playicon_menu, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    viewHolder.menuIcon = (ImageView)rowView.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_DELETE_DRAG:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_subtext_dragsort, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.deleteButton = (ImageView)rowView.findViewById(R.id.delete_button);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_DELETE_DRAG:
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_dragsort, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.album_art);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.deleteButton = (ImageView)rowView.findViewById(R.id.delete_button);
                    break;
                case LIST_ITEM_DRAG_TEXT_SUBTEXT_PLAYICON:
                    rowView = inflater.inflate(R.layout.generic_list_item_drag_text_subtext_playicon, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    break;
                case LIST_ITEM_TEXT_CHECKBOX:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_checkbox, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.checkBox = (CheckBox)rowView.findViewById(R.id.checkBox);
                    break;
                case SETTINGS_LIST_ITEM_TEXT_CHECKBOX:
                    rowView = inflater.inflate(R.layout.settings_list_item_text_checkbox, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.checkBox = (CheckBox)rowView.findViewById(R.id.checkBox);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_CHECKBOX:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_subtext_checkbox, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.checkBox = (CheckBox)rowView.findViewById(R.id.checkBox);
                    break;
                case SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX:
                    rowView = inflater.inflate(R.layout.settings_list_item_text_subtext_checkbox, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.checkBox = (CheckBox)rowView.findViewById(R.id.checkBox);
                    break;
                case LIST_ITEM_ICON_NUMBER_TEXT_SUBTEXT_CONTEXT_MENU:
                    rowView = inflater.inflate(R.layout.generic_list_item_icon_number_text_subtext_context_menu, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.iconNumber = (TextView)rowView.findViewById(R.id.icon_number);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.menuIcon = (ImageView)rowView.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_ICON_TEXT:
                    rowView = inflater.inflate(R.layout.generic_list_item_icon_text, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    break;
                case PADDED_LIST_ITEM_ICON_TEXT:
                    rowView = inflater.inflate(R.layout.settings_list_item_icon_text, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    break;
                case LIST_ITEM_ICON_TEXT_CHECKBOX:
                    rowView = inflater.inflate(R.layout.generic_list_item_icon_text_checkbox, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.checkBox = (CheckBox)rowView.findViewById(R.id.checkBox);
                    break;
                case SETTINGS_LIST_ITEM_ICON_TEXT_CHECKBOX:
                    rowView = inflater.inflate(R.layout.settings_list_item_icon_text_checkbox, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.checkBox = (CheckBox)rowView.findViewById(R.id.checkBox);
                    break;
                case LIST_ITEM_ICON_TEXT_RADIO_BUTTON:
                    rowView = inflater.inflate(R.layout.generic_list_item_icon_text_radio, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.radioButton = (RadioButton)rowView.findViewById(R.id.list_radio_button);
                    break;
                case LIST_ITEM_ICON_TEXT_SUBTEXT_RADIO_BUTTON:
                    rowView = inflater.inflate(R.layout.generic_list_item_icon_text_subtext_radio, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.radioButton = (RadioButton)rowView.findViewById(R.id.list_radio_button);
                    break;
                case LIST_ITEM_TEXT_RADIO_BUTTON:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_radio, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.radioButton = (RadioButton)rowView.findViewById(R.id.list_radio_button);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_RADIO_BUTTON:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_subtext_radio, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.radioButton = (RadioButton)rowView.findViewById(R.id.list_radio_button);
                    break;
                case LIST_ITEM_RADIO_BUTTON_TEXT:
                    rowView = inflater.inflate(R.layout.generic_list_item_radio_text, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.radioButton = (RadioButton)rowView.findViewById(R.id.list_radio_button);
                    break;
                case LIST_ITEM_ICON_TEXT_SUBTEXT:
                    rowView = inflater.inflate(R.layout.generic_list_item_icon_text_subtext, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    break;
                case SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT:
                    rowView = inflater.inflate(R.layout.settings_list_item_icon_text_subtext, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    break;
                case SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX:
                    rowView = inflater.inflate(R.layout.settings_list_item_icon_text_subtext_checkbox, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.checkBox = (CheckBox)rowView.findViewById(R.id.list_checkbox);
                    break;
                case LIST_ITEM_ICON_TEXT_SUBTEXT_AUDIO_CUE:
                    rowView = inflater.inflate(R.layout.generic_list_item_icon_text_subtext_audio_cue, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.buttonArea = rowView.findViewById(R.id.button1);
                    break;
                case SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT_AUDIO_CUE:
                    rowView = inflater.inflate(R.layout.settings_list_item_icon_text_subtext_audio_cue, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.buttonArea = rowView.findViewById(R.id.button1);
                    break;

                case LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX:
                    rowView = inflater.inflate(R.layout.generic_list_item_icon_text_subtext_checkbox, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.checkBox = (CheckBox)rowView.findViewById(R.id.list_checkbox);
                    break;
                case LIST_ITEM_ICON_TEXT_SUBTEXT_CONTEXT_MENU:
                    rowView = inflater.inflate(R.layout.generic_list_item_icon_text_subtext_menu, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.menuIcon = (ImageView)rowView.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_PROGRESSBAR_ICON:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_subtext_progressbar_icon, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.progressBar = (ProgressBar)rowView.findViewById(R.id.progressBar1);
                    // Only this layout fixes its maximum at 100, so the item's getCount() value is
                    // read on a 0 to 100 scale; a value of 40 fills 40 percent of the bar. Other
                    // layouts keep the maximum their XML sets.
                    viewHolder.progressBar.setMax(100);
                    break;
                case LIST_ITEM_TEXT_AUDIO_CUE:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_audio_cue, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.buttonArea = rowView.findViewById(R.id.button1);
                    break;
                case LIST_ITEM_TEXT_ICON:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_icon, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.icon = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    break;
                case LIST_ITEM_TEXT_ICON_PLAYICON_CONTEXT_MENU:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_icon_playicon_menu, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.icon = (ImageView)rowView.findViewById(R.id.icon1);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    viewHolder.menuIcon = (ImageView)rowView.findViewById(R.id.context_menu);
                    break;

                case LIST_ITEM_ART_TEXT_ICON_PLAYICON_CONTEXT_MENU:
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text_icon_playicon_menu, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.icon = (ImageView)rowView.findViewById(R.id.icon1);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.album_art);
                    // The view is cast to ImageButton but stored in the ImageView field, which
                    // works because ImageButton extends ImageView.
                    viewHolder.menuIcon = (ImageButton)rowView.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_TEXT_INC_DEC_COUNTERBOX:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_inc_dec_counterbox, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.decButton = (ImageButton)rowView.findViewById(R.id.dec_button);
                    viewHolder.incButton = (ImageButton)rowView.findViewById(R.id.inc_button);
                    viewHolder.counterText = (TextView)rowView.findViewById(R.id.counter_text);
                    // This progress bar is also driven by applyPlayingDimming, which shows it
                    // while the row is dimmed and hides it otherwise.
                    viewHolder.progressBar = (ProgressBar)rowView.findViewById(R.id.counter_text_progress);
                    containerToGetInvalidation = rowView.findViewById(R.id.list_item_container);
                    break;

                case LIST_ITEM_ART_TEXT_SUBTEXT_AUDIO_CUE:
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_audio_cue, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.art);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.buttonArea = rowView.findViewById(R.id.button1);
                    break;
                case LIST_ITEM_SPEAKER_SEEKBAR:
                    rowView = inflater.inflate(R.layout.generic_list_item_speaker_seekbar, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.speakerMuteButton = (ImageView)(rowView.findViewById(R.id.speaker_mute_button));
                    viewHolder.speakerSeekBar = (PlayFiSeekBar)(rowView.findViewById(R.id.list_item_seek_bar));
                    // As with the counter box, applyPlayingDimming sets this bar's visibility from
                    // the dimmed state after the value step has run.
                    viewHolder.progressBar = (ProgressBar)(rowView.findViewById(R.id.seekbar_progress));
                    break;

                case LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_subtext2_playicon, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(android.R.id.title);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(android.R.id.text1);
                    viewHolder.subtitle2 = (TextView)rowView.findViewById(android.R.id.text2);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON_ICON:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_subtext2_playicon_icon, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(android.R.id.title);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(android.R.id.text1);
                    viewHolder.subtitle2 = (TextView)rowView.findViewById(android.R.id.text2);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    viewHolder.icon = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    break;
                case LIST_ITEM_ART_TEXT_PLAYICON_ICON:
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text_playicon_icon, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.album_art);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    viewHolder.icon = (ImageView)rowView.findViewById(R.id.icon1);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_ICON:
                    rowView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_playicon_icon, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(R.id.album_art);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.playIcon = new PlaybackIndicatorHolder(rowView);
                    viewHolder.icon = (ImageView)rowView.findViewById(R.id.icon1);
                    break;
                case LIST_ITEM_INDETERMINATE_PROGRESSBAR:
                    rowView = inflater.inflate(R.layout.generic_list_item_indeterminite_progressbar, parent, false);
                    // The holder has no child views, so binding only sets the content description;
                    // validateViews rejects any item content, and the dimming steps find nothing
                    // to change.
                    viewHolder = new ViewHolder();
                    break;
                case LIST_ITEM_DIALOG_SPINNER:
                    rowView = inflater.inflate(R.layout.generic_list_item_dialog_spinner, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.spinner = (Spinner)rowView.findViewById(R.id.spinner);
                    break;
                case LIST_ITEM_ICON_TEXT_INDETERMINATE_PROGRESSBAR:
                    rowView = inflater.inflate(R.layout.generic_list_item_icon_text_progressbar, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    break;
                case LIST_ITEM_TEXT_SWITCH_PROGRESSBAR:
                    rowView = inflater.inflate(R.layout.generic_list_item_text_switch_progressbar, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.seekBar = (SeekBar)rowView.findViewById(R.id.seekbar);
                    viewHolder.switchButton = (CompoundButton)rowView.findViewById(R.id.switch_button);
                    break;
                case LIST_ITEM_PROGRESSBAR_TEXT_SUBTEXT:
                    rowView = inflater.inflate(R.layout.generic_list_item_progressbar_text_subtext, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.progressBar = (ProgressBar)rowView.findViewById(R.id.progress);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    break;
                case LIST_ITEM_CIRCLE_NUMBER_TEXT_SUBTEXT:
                    rowView = inflater.inflate(R.layout.generic_list_item_circle_number_text_subtext, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.iconNumber = (TextView)rowView.findViewById(R.id.icon_number);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    break;
                case LIST_ITEM_CIRCLE_NUMBER_TEXT_SUBTEXT_CONTEXT_MENU:
                    rowView = inflater.inflate(R.layout.generic_list_item_circle_number_text_subtext_context_menu, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.iconNumber = (TextView)rowView.findViewById(R.id.icon_number);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.menuIcon = (ImageView)rowView.findViewById(R.id.context_menu);
                    break;
                case SETTINGS_LIST_ITEM_ICON_NUMBER_TEXT_SUBTEXT_CONTEXT_MENU:
                    rowView = inflater.inflate(R.layout.settings_list_item_icon_number_text_subtext_context_menu, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.albumArt = (ImageView)rowView.findViewById(butterknife.R.id.icon);
                    viewHolder.iconNumber = (TextView)rowView.findViewById(R.id.icon_number);
                    viewHolder.title = (TextView)rowView.findViewById(R.id.text1);
                    viewHolder.subtitle1 = (TextView)rowView.findViewById(butterknife.R.id.text2);
                    viewHolder.menuIcon = (ImageView)rowView.findViewById(R.id.context_menu);
                    break;

                default:
                    // A ListItemType without a case here fails at inflation with its name in the
                    // message, so each new type needs a case in this switch.
                    throw new UnsupportedOperationException("Layout [" + type + "] isn't supported");
            }

            if (containerToGetInvalidation != null) {
                // Attached once when the row is created, not on each bind, so the listener object
                // lives as long as the row.
                containerToGetInvalidation.setOnTouchListener(new ConsumingTouchListener(this));
            }

            // Set initial settings
            viewHolder.layoutType = type;
            // The tag is what the recycle branch below casts back to ViewHolder, so nothing else
            // may overwrite the row's tag.
            rowView.setTag(viewHolder);
            // Padding is applied only to new rows, using the transition style passed in for this
            // call.
            AppSession.applyPadding(rowView, transitionType);

        } else {
            // A recycled row is assumed to carry the ViewHolder set above; any other tag makes
            // this cast fail.
            viewHolder = (ViewHolder)convertView.getTag();
            rowView = convertView;
        }

        final CharSequence contentDescription = item.getSummary();
        // The item's summary is set on every bind, so a recycled row never keeps the previous
        // item's description; a null summary clears it.
        rowView.setContentDescription(contentDescription);

        // Validation runs before any view is changed, so a mismatched item throws without leaving
        // a half-bound row.
        validateViews(item, viewHolder);

        if(viewHolder.albumArt != null) {

            // The value of getTextColor() is used as an image resource id here; -1 means none.
            final int placeHolderResourceId = item.getTextColor();
            final String artUrl = item.getTag();
            final Drawable btIcon = item.getIcon();
            // Placeholder choice: the item's getSortOrder() value unless it is -1, otherwise the
            // adapter default. For example, with a default of 10 and a sort order of 25, resource
            // 25 is used.
            int imageViewPlaceHolderResId = defaultIconRes;
            if (item.getSortOrder() != -1) {
                imageViewPlaceHolderResId = item.getSortOrder();
            }

            // When true, the circle background is set; when false nothing is changed here, so the
            // view keeps whatever background it already has.
            final boolean adjustBackground = item.isSecondaryIconVisible();

            if (adjustBackground) {
                // setBackground exists only from API 16, so older devices take the older
                // setBackgroundDrawable call for the same drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewHolder.albumArt.setBackground(ContextCompat.getDrawable(inflater.getContext(), R.drawable.white_circle_shape));
                } else {
                    viewHolder.albumArt.setBackgroundDrawable(ContextCompat.getDrawable(inflater.getContext(), R.drawable.white_circle_shape));
                }
            }

            // Priority order: an image resource, then a drawable, then a remote or local URL, then
            // the placeholder alone. For an item with resource -1, a null drawable and a URL, only
            // the URL branch runs. Each non-URL branch cancels the row's previous load before
            // setting its image, so a load that finishes later cannot replace it.
            if (placeHolderResourceId != -1) {
                cancelArtLoad(viewHolder);
                viewHolder.albumArt.setImageResource(placeHolderResourceId);
            } else if(btIcon != null){
                cancelArtLoad(viewHolder);
                viewHolder.albumArt.setImageDrawable(btIcon);
            } else if (org.apache.commons.lang3.StringUtils.isNotBlank(artUrl)) {
                loadArt(viewHolder, artUrl, imageViewPlaceHolderResId);
            } else {
                cancelArtLoad(viewHolder);
                viewHolder.albumArt.setImageResource(imageViewPlaceHolderResId);
            }
            // The value of getIndentLevel() is passed straight to setVisibility, so it is expected
            // to hold View.VISIBLE, INVISIBLE or GONE.
            viewHolder.albumArt.setVisibility(item.getIndentLevel());
        }

        if (viewHolder.iconNumber != null) {
            // The text of getUrl() goes to the number view; validateViews has already ensured the
            // view exists whenever that value is non-null.
            String iconNumberText = item.getUrl();
            viewHolder.iconNumber.setText(iconNumberText);
        }

        if (viewHolder.icon != null) {
            final int icon = item.getImageResId();
            // -1 leaves the icon view's current image unchanged.
            if (icon != -1) {
                viewHolder.icon.setImageResource(icon);
            }
            // A click listener is attached only when the listener reports an icon action; it holds
            // the item and position of this bind.
            if (itemListener.hasIconAction(item, position)) {
                viewHolder.icon.setOnClickListener(new ItemClickListener3(this, item, position));
            }
        }
        final CharSequence headerTitle = item.getTitle();
        // A null title leaves the view's current text in place.
        if (headerTitle != null && viewHolder.title != null) {
            viewHolder.title.setText(headerTitle);
        }

        // getSubtitle() supplies the counter text; a null value leaves the current counter text in
        // place.
        final CharSequence counterText = item.getSubtitle();
        if (viewHolder.counterText != null) {
            if (counterText != null) {
                viewHolder.counterText.setText(counterText);
            }
            TextView counterTextView =  viewHolder.counterText;
            // A new click listener is attached on every bind, holding this bind's item, position
            // and the counter view.
            counterTextView.setOnClickListener(new ItemTextClickListener(this, item, position, counterTextView));
        }

        // May be null for layouts without a counter box, and is passed to the increment and
        // decrement touch listeners in either case.
        TextView counterTextView = viewHolder.counterText;
        if (viewHolder.decButton != null) {
            viewHolder.decButton.setOnTouchListener(new ItemPressHighlightTouchListener(this, item, position, counterTextView));
        }

        if (viewHolder.incButton != null) {
            viewHolder.incButton.setOnTouchListener(new ItemPressTouchListener(this, item, position, counterTextView));
        }

        if (viewHolder.speakerSeekBar != null) {
            // The maximum comes from getColor() and is set before the progress, because SeekBar
            // clamps progress to its current maximum. With an old maximum of 100, a new maximum of
            // 200 and progress 150, setting the progress first would store 100.
            viewHolder.speakerSeekBar.setMax(item.getColor());

            final int progress = item.getIconTint();
            if (progress != -1) {
                viewHolder.speakerSeekBar.setProgress(progress);
            }

            // If no color is set, leave the default tint from styles
            final int tint = item.getExtraValue();
            // -666 keeps the tint from styles, as the comment above says; any other value is
            // applied as the bar's tint colour.
            if (tint != -666) {
                TintUtils.setSeekBarTint(viewHolder.speakerSeekBar, tint);
            }

            // The change listener is replaced on every bind, so seek events report the item and
            // position of the latest bind.
            viewHolder.speakerSeekBar.setOnSeekBarChangeListener(new SeekBarTrackingListener(this, item, position));
            // isPressed() is the mute flag for this layout. It picks the mute icon's image level,
            // 1 when true and 0 when false, and disables the seek bar.
            boolean isMuted = item.isPressed();

            if (viewHolder.speakerMuteButton != null) {

                // Set a callback on clicking on the mute button icons
                viewHolder.speakerMuteButton.setOnClickListener(new ActionClickListener(this, item, position));
                viewHolder.speakerMuteButton.setImageLevel(isMuted ? 1 : 0);
            }
            // Set correct speaker mute action
            if (progress != -1) {
                viewHolder.speakerSeekBar.setProgress(progress);
            }
            // applyPlayingDimming runs later and sets the enabled state again: it stays disabled
            // while the row is dimmed, and otherwise it follows this same mute flag.
            viewHolder.speakerSeekBar.setEnabled(!isMuted);
        }

        if (viewHolder.seekBar != null) {
            // Same max-then-progress order as the speaker seek bar, with enablement taken from the
            // item's isEnabled() instead of a mute flag.
            viewHolder.seekBar.setMax(item.getColor());

            final int progress = item.getIconTint();
            if (progress != -1) {
                viewHolder.seekBar.setProgress(progress);
            }

            viewHolder.seekBar.setEnabled(item.isEnabled());
            viewHolder.seekBar.setOnSeekBarChangeListener(new SeekBarTrackingListenerAlt(this, item, position));
        }

        if (viewHolder.subtitle1 != null) {
            // Text comes from getLabel(). A null or empty label leaves the text untouched and
            // picks GONE, but the visibility is applied only when isVisible() is true. For
            // example, an empty label with isVisible() true hides the subtitle; with isVisible()
            // false the view keeps its previous visibility and text.
            final String addChild = item.getLabel();

            int vis = View.VISIBLE;
            if (addChild != null && !addChild.equals("")) {
                viewHolder.subtitle1.setText(addChild);
            } else {
                vis = View.GONE;
            }
            if (item.isVisible()) {
                viewHolder.subtitle1.setVisibility(vis);
            }
            // Captured once per holder, on the row's first bind, before any tint below has changed
            // it; later binds restore these colours for expanded items.
            if (viewHolder.defaultSubtitleColors == null) {
                viewHolder.defaultSubtitleColors = viewHolder.subtitle1.getTextColors();
            }

            // Expanded items get the stored default colours back; others get the getSectionIndex()
            // colour, unless it is -666, in which case the current colour is kept.
            if (item.isExpanded()) {
                viewHolder.subtitle1.setTextColor(viewHolder.defaultSubtitleColors);
            } else {
                final int tint = item.getSectionIndex();
                if (tint != -666) {
                    viewHolder.subtitle1.setTextColor(tint);
                }
            }

            // Sticky items have the subtitle masked by a password transformation; other items have
            // the transformation removed, so a recycled row shows plain text again.
            if (item.isSticky()) {
                viewHolder.subtitle1.setTransformationMethod(new PasswordTransformationMethod());
            } else {
                viewHolder.subtitle1.setTransformationMethod(null);
            }

        }
        // getDescription(), getThumbnailUrl() and getImageUrl() fill the second, third and fourth
        // subtitles as plain text; a null value leaves that view's current text.
        final String addAllChildren = item.getDescription();
        if (addAllChildren != null && viewHolder.subtitle2 != null) {
            viewHolder.subtitle2.setText(addAllChildren);
        }
        final String albumArtUrl = item.getThumbnailUrl();
        if (albumArtUrl != null && viewHolder.subtitle3 != null) {
            viewHolder.subtitle3.setText(albumArtUrl);
        }
        final String albumUrl = item.getImageUrl();
        if (albumUrl != null && viewHolder.subtitle4 != null) {
            viewHolder.subtitle4.setText(albumUrl);
        }
        final String info = item.getContentDescription();

        // Info text comes from getContentDescription(). Its default colours are stored once per
        // holder before any tint, collapsed items get them back, and other items take
        // getPrimaryValue() unless it is -666.
        if (info != null && viewHolder.info != null) {
            viewHolder.info.setText(info);
            if (viewHolder.infoColors == null) {
                viewHolder.infoColors = viewHolder.info.getTextColors();
            }

            if (item.isCollapsed()) {
                viewHolder.info.setTextColor(viewHolder.infoColors);
            } else {
                final int tint = item.getPrimaryValue();
                if (tint != -666) {
                    viewHolder.info.setTextColor(tint);
                }
            }
        }

        // check if adapter supports context menus
        if (viewHolder.menuIcon != null) {
            ImageView menuIcon = viewHolder.menuIcon;
            // The menu click listener holds this bind's item and position; the menu resource is
            // the item's getGravity() value, which validateViews ties to having a menu icon.
            menuIcon.setOnClickListener(new RowClickListener(this, item, position));
        }

        if (viewHolder.checkBox != null) {
            final CheckBox chk = viewHolder.checkBox;
            // The checked state is taken from isPressed() on every bind; no change listener is
            // attached to the checkbox here.
            chk.setChecked(item.isPressed());

            // If no color is set, leave the default tint from styles
            final int tint = item.getMode();
            if (tint != -666) {
                setButtonTint(chk, tint);
            }
        }
        if (viewHolder.switchButton != null) {
            // If no color is set, leave the default tint from styles
            final int tint = item.getMode();
            if (tint != -666) {
                setButtonTint(viewHolder.switchButton, tint);
            }
            // The listener is cleared before setChecked and attached after it, so binding a
            // recycled switch does not report a change for this item.
            viewHolder.switchButton.setOnCheckedChangeListener(null);

            viewHolder.switchButton.setChecked(item.isPressed());
            viewHolder.switchButton.setOnCheckedChangeListener(new ItemCheckedListener2(this, item, position));
        }
        if (viewHolder.radioButton != null) {
            final RadioButton btn = viewHolder.radioButton;
            // The radio button cannot be clicked itself, so its checked state changes only when a
            // bind reads isPressed().
            btn.setClickable(false);
            btn.setChecked(item.isPressed());
            // If no color is set, leave the default tint from styles
            final int tint = item.getMaxValue();
            if (tint != -666) {
                setButtonTint(btn, tint);
            }
        }

        // getCount() supplies the progress. -333 hides the bar with INVISIBLE, which keeps its
        // space in the layout. For the speaker and counter layouts, applyPlayingDimming runs
        // afterwards and sets the bar's visibility again from the dimmed state.
        final int progressBarValue = item.getCount();
        // If there is a progressbar in this item, make sure we set the correct progress
        final ProgressBar bar = viewHolder.progressBar;
        if (bar != null) {
            if (progressBarValue == -333) {
                bar.setVisibility(View.INVISIBLE);
            } else {
                bar.setProgress(progressBarValue);
                bar.setVisibility(View.VISIBLE);
            }
        }

        if (viewHolder.buttonArea != null) {
            // The area drops to 0.2 alpha when the item is long-clickable and returns to full
            // opacity otherwise; the click listener is replaced on every bind.
            setViewDimmed(viewHolder.buttonArea, item.isLongClickable());

            viewHolder.buttonArea.setOnClickListener(new ItemClickListener2(this, item, position));
        }

        if (viewHolder.actionButton != null) {
            // A null name leaves the button's current text in place.
            String buttonText = item.getName();
            if (buttonText != null) {
                viewHolder.actionButton.setText(buttonText);
            }
            viewHolder.actionButton.setOnClickListener(new ItemActionClickListener(this, item, position));
        }

        // isDimmed() drives alpha, and for the speaker-seekbar and counter
        // layouts it also drives the enabled state and the progress bar's visibility.
        applyPlayingDimming(viewHolder, item.isDimmed(), item);
        // Runs after applyPlayingDimming, so the title's alpha always ends up 0.4 or 1.0 from
        // isFocusable(). For example, dimmed true and focusable false leaves the title at 1.0
        // while the other text views sit at 0.2.
        setTitleDimmed(viewHolder, item.isFocusable());

        // Runs after the dimming steps and before selection, and records playingPosition while
        // binding.
        updatePlayIcon(viewHolder, item, position);
        setItemSelection(viewHolder, item, position);

        if (viewHolder.count != null) {
            // Without the override, the count is the one-based position, so position 0 shows "1"
            // and position 4 shows "5"; with it, the item's hint is shown as is.
            CharSequence countText = (overrideCountView)? item.getHint() : String.valueOf(position + 1);
            viewHolder.count.setText(countText);
        }

        if (viewHolder.deleteButton != null) {
            viewHolder.deleteButton.setOnClickListener(new ItemSecondaryClickListener2(this, item, position));
        }

        if (viewHolder.spinner != null) {
            // The item's adapter is set on every bind. The stored selection, unless it is -1, is
            // applied before the selection listener for this bind is attached, and touch and
            // layout listeners are added with the same item and position.
            viewHolder.spinner.setAdapter(item.getAdapter());
            int spinnerPosition = item.getDropdownPosition();
            if (spinnerPosition != -1) {
                viewHolder.spinner.setSelection(spinnerPosition);
            }
            viewHolder.spinner.setOnItemSelectedListener(new ItemSelectionListener(this, item, position));
            viewHolder.spinner.setOnTouchListener(new ItemTouchListener(this, item, position));

            final Spinner spinner = viewHolder.spinner;
            // A global layout listener is added to the spinner's view tree observer on each bind,
            // built with the spinner, item and position.
            spinner.getViewTreeObserver().addOnGlobalLayoutListener(new SpinnerLayoutListener(this, spinner, item, position));
            final int dropdownMode = item.getSpinnerMode();
            if (dropdownMode != -1) {
                // The value of getSpinnerMode() is used as the prompt's string resource; -1 leaves
                // the current prompt.
                spinner.setPromptId(dropdownMode);
            }
        }
        return rowView;
    }

    /**
     * One holder per inflated row, kept as the row's tag. A field stays null when the row's layout
     * lacks that view, and each bind step checks for that. The two ColorStateList fields are
     * filled lazily on first bind to remember the inflated text colours.
     */
    private static class ViewHolder {
        ImageView speakerMuteButton;
        Spinner spinner;
        RadioButton radioButton;
        ListItemType layoutType;
        ImageView albumArt;
        TextView iconNumber;
        TextView title;
        TextView subtitle1;
        TextView subtitle2;
        TextView subtitle3;
        TextView subtitle4;
        TextView info;
        ImageView menuIcon;
        ImageView nowPlayingIcon;
        PlaybackIndicatorHolder playIcon;
        TextView count;
        ImageView deleteButton;
        CheckBox checkBox;
        CompoundButton switchButton;
        ProgressBar progressBar;
        SeekBar seekBar;
        View buttonArea;
        Button actionButton;
        ColorStateList defaultSubtitleColors;
        ColorStateList infoColors;
        ImageView icon;
        ImageButton decButton;
        ImageButton incButton;
        TextView counterText;
        PlayFiSeekBar speakerSeekBar;
    }

    /**
     * Registers with the player only when the list goes from empty to non-empty. The check runs
     * before addAll because the list is no longer empty afterwards. The new items are appended to
     * the caller's list without notifying the list view.
     */
    public void addItems(List<ListItem2> items) {
        // Add the list listener if the adapter isn't listening already and if we have to add anything
        if (listensToPlayer &&
                this.items.isEmpty() &&
                !items.isEmpty()) {
            PlayerManager.getInstance().addStatusListener(this, AppSession.getInstance().getCurrentZone());
        }
        checkItems(items, itemListener);
        this.items.addAll(items);
    }

    public void replaceItems(List<ListItem2> items) {
        // Clearing first makes the empty-list check in addItems pass, so with listensToPlayer set
        // and a non-empty list given, registration runs again.
        clearItems();
        addItems(items);
    }

    /**
     * Undoes what the adapter set up: the image listener, the loads still recorded, the last popup
     * menu and the player registration. Removing the image listener first means later load
     * callbacks no longer reach this adapter.
     */
    public void release() {
        imageLoader.removeListener(this);

        // Cancel pending imageloader requests if they are not completed yet
        for (String tag : pendingTags) {
            imageLoader.cancelLoad(tag);
        }
        pendingTags.clear();
        if (contextMenu != null) {
            contextMenu.dismiss();
        }
        // Unregister the adapter as a player listener
        if (listensToPlayer) {
            PlayerManager.getInstance().removeStatusListener(this, AppSession.getInstance().getCurrentZone());
        }

        // Cleared last, so a released adapter reports no playing row.
        playingPosition = -1;
    }

    /**
     * Cancels the load named by the art view's tag and clears the tag, so the cancelled load
     * cannot land in this row and a later bind to that URL loads it again.
     */
    private void cancelArtLoad(ViewHolder holder) {
        // The art view's tag is assumed to be a String or null; loadArt and this method are the
        // only places in this class that set it.
        String existingUrl = (String)(holder.albumArt).getTag();
        if (existingUrl != null) {
            imageLoader.cancelLoad(existingUrl);
            (holder.albumArt).setTag(null);
        }
    }

    /**
     * Local file and content URLs are handed to the image manager on every bind and never tagged
     * on the view. A remote URL is loaded only when the view has no tag or its tag differs; a
     * differing tag cancels the old load first. For example, rebinding a row tagged with the same
     * remote URL makes no call, and the image already shown or loading stays.
     */
    private void loadArt(ViewHolder holder, String url, int placeHolderResourceId) {
        boolean localStorage = false;
        boolean needsLoading = false;

        if (url.startsWith("file://") || url.startsWith("content://")) {
            needsLoading = true;
            localStorage = true;
        } else {

            // Check for existing viewholder that is bound to the same
            // resource, if it is another one make sure we cancel any pending tasks
            String existingUrl = (String)(holder.albumArt).getTag();
            if (existingUrl != null) {
                if (!existingUrl.equals(url)) {
                    // Cancel pending requests if they are in the ImageManager
                    imageLoader.cancelLoad(existingUrl);
                    needsLoading = true;
                }
            } else {
                needsLoading = true;
            }
        }
        if (needsLoading) {
            // The placeholder id goes with the request. For remote URLs the adapter is added as a
            // listener on each such load, and the view is tagged so a later bind to the same URL
            // can skip loading.
            imageLoader.display(url, holder.albumArt, placeHolderResourceId);
            // Local storage doesn't need pending URL tags
            if (!localStorage) {
                imageLoader.addListener(this);
                // Ensure the viewholder resource is set
                (holder.albumArt).setTag(url);
            }
        }
    }

    /**
     * When the item reports playing, the indicator is shown and its position recorded. It animates
     * while PlayerManager reports the current zone as playing and stays still otherwise, so a
     * playing item in a paused zone shows a static indicator. Items that are not playing have the
     * indicator set to GONE.
     */
    private void updatePlayIcon(ViewHolder holder, ListItem2 item, int position) {
        if(holder.playIcon != null){
            boolean isPlaying = playQuery.isItemPlaying(item, position);
            if (isPlaying) {
                holder.playIcon.setIndicatorVisibility(View.VISIBLE);
                playingPosition = position;

                boolean repeat = PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone());
                if (repeat) {
                    holder.playIcon.startAnimations();
                } else {
                    holder.playIcon.stopAnimations();
                }
            } else {
                holder.playIcon.setIndicatorVisibility(View.GONE);
            }
        } else if(holder.nowPlayingIcon != null){
            // This branch alone checks the query for null, and it records the position the same
            // way as the indicator branch.
            if (playQuery != null) {
                if (playQuery.isItemPlaying(item, position)) {
                    holder.nowPlayingIcon.setVisibility(View.VISIBLE);
                    playingPosition = position;
                } else {
                    holder.nowPlayingIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Each item value that has content must have a matching view in the holder, or the method
     * throws IllegalStateException naming that view. "Has content" means non-null, or not -1 for
     * int values. For example, a LIST_ITEM_TEXT row, which has only a title view, throws if the
     * item's getLabel() is non-null.
     */
    private void validateViews(ListItem2 item, ViewHolder holder) {
        // Either an art URL from getTag() or an image resource from getTextColor() requires the
        // album art view.
        if ((item.getTag() != null || item.getTextColor() != -1) && holder.albumArt == null) {
            throw new IllegalStateException("Image provided without mIconImageView, check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getUrl() != null && holder.iconNumber == null) {
            throw new IllegalStateException("Text provided without mIconTextView, check for correct usage of AdapterLayoutTypeEnum");
        }

        if (item.getTitle()!= null && holder.title == null) {
            throw new IllegalStateException("Text provided without mTitleTextView, check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getLabel() != null && holder.subtitle1 == null) {
            throw new IllegalStateException("Text provided without mSubTitleTextView1, check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getDescription() != null && holder.subtitle2 == null) {
            throw new IllegalStateException("Text provided without mSubTitleTextView2, check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getThumbnailUrl() != null && holder.subtitle3 == null) {
            throw new IllegalStateException("Text provided without mSubTitleTextView3, check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getImageUrl() != null && holder.subtitle4 == null) {
            throw new IllegalStateException("Text provided without mSubTitleTextView4, check for correct usage of AdapterLayoutTypeEnum");
        }
        if(item.getImageResId() != -1 && holder.icon == null){
            throw new IllegalStateException("Icon Resource provided without mIcon, check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getContentDescription() != null && holder.info == null) {
            throw new IllegalStateException("Text provided without mInfoTextView, check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getGravity() != -1 && holder.menuIcon == null) {
            throw new IllegalStateException("Menu Resource provided without mMenuIcon, check for correct usage of AdapterLayoutTypeEnum");
        }
        // A getCount() of -333 is not -1, so it still requires a progress bar even though binding
        // then hides it.
        if (item.getCount() != -1 && holder.progressBar == null) {
            throw new IllegalStateException("Value provided without mProgressBar, check for correct usage of AdapterLayoutTypeEnum");
        }

        // A now-playing icon needs the query interface, because updatePlayIcon asks it whether
        // each item is playing.
        if (playQuery == null && holder.nowPlayingIcon != null) {
            throw new IllegalStateException("Layout with now playing icon without PlayQueryInterface");
        }
        if (item.getSubtitle() != null && holder.counterText == null) {
            throw new IllegalStateException("Counter provided without mCounterText, check for correct usage of AdapterLayoutTypeEnum");
        }
        // A seek value is accepted when the layout has either the speaker seek bar or the plain
        // seek bar.
        if (item.getIconTint() != -1 &&
                holder.speakerSeekBar == null &&
                holder.seekBar == null){
            throw new IllegalStateException("Seekbar value provided without mSeekBar, check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getAdapter() != null && holder.spinner == null) {
            throw new IllegalStateException("Spinner adapter provided without mSpinner, check for correct usage of AdapterLayoutTypeEnum");
        }
        // A hint needs both a count view to show it and the override turned on; otherwise the
        // count shows positions and the hint would be ignored.
        if ((item.getHint() != null)) {
            if (holder.count == null) {
                throw new IllegalStateException("Count provided without mCountView, check for correct usage of AdapterLayoutTypeEnum");
            }
            if (!overrideCountView) {
                throw new IllegalStateException("Count provided without overriding default countview behavior, check for correct usage ofoverrideDefaultCountViewUpdates");
            }
        }
    }

    private void checkItems(List<ListItem2> items, ItemActionListener itemListener) {
        // No item checks are performed
    }

    /**
     * Builds a new popup anchored at the tapped view and fills it from the item's menu resource.
     * onMenuOpened runs before show(), so the listener can change the menu's items first. Without
     * a menuListener, the menu is shown with no click or dismiss callbacks.
     */
    void showContextMenu(View caller, ListItem2 item, int position) {
        contextMenu = new PopupMenu(caller.getContext(), caller);
        contextMenu.inflate(item.getGravity());
        if (menuListener != null) {
            menuListener.onMenuOpened(contextMenu, item, position);

            contextMenu.setOnMenuItemClickListener(new ItemMenuItemClickListener2(this, item, position));

            contextMenu.setOnDismissListener(new ItemMenuDismissListener2(this, item, position));
        }
        contextMenu.show();
    }

    /**
     * True gives the title 0.4 alpha and false gives 1.0.
     */
    private void setTitleDimmed(ViewHolder holder, boolean dimmed) {
        if (holder.title != null) {
            float dim = dimmed ? 0.4f : 1.0f;
            holder.title.setAlpha(dim);
        }
    }

    /**
     * Sets alpha, and for two layouts enablement and busy-bar visibility, from the dimmed flag.
     * The speaker and counter layouts assume their holder views exist, which their inflation cases
     * guarantee. Every other layout changes the alpha of whichever views are present: 0.2 for
     * text, menu and compound buttons, 0.5 for art, the counter buttons, seek bars and spinner,
     * and 1.0 for all of them when not dimmed.
     */
    private void applyPlayingDimming(ViewHolder viewHolder, boolean dim, ListItem2 item) {
        boolean hasAlbumArt = viewHolder.albumArt != null;
        boolean hasIconNumberView = viewHolder.iconNumber != null;
        boolean hasTitleView = viewHolder.title != null;
        boolean hasSubtitle1View = viewHolder.subtitle1 != null;
        boolean hasSubtitle2View = viewHolder.subtitle2 != null;
        boolean hasSubtitle3View = viewHolder.subtitle3 != null;
        boolean hasSubtitle4View = viewHolder.subtitle4 != null;
        boolean hasInfoTextView = viewHolder.info != null;
        boolean hasMenuIcon = viewHolder.menuIcon != null;
        boolean hasCheckBox = viewHolder.checkBox != null;
        boolean hasSwitchButton = viewHolder.switchButton != null;
        boolean hasRadioButton = viewHolder.radioButton != null;
        boolean hasCounterView = viewHolder.count != null;
        boolean hasDecButton = viewHolder.decButton != null;
        boolean hasIncButton = viewHolder.incButton != null;
        boolean hasCounterText = viewHolder.counterText != null;
        boolean hasSpeakerSeekBar = viewHolder.speakerSeekBar != null;
        boolean hasSpinner = viewHolder.spinner != null;
        boolean hasSeekBar = viewHolder.seekBar != null;

        // Uses the layout type recorded at inflation, so the branch matches the views the holder
        // actually holds.
        switch (viewHolder.layoutType) {
            case LIST_ITEM_SPEAKER_SEEKBAR:
                if (dim) {
                    viewHolder.speakerSeekBar.setAlpha(0.3f);
                    viewHolder.speakerMuteButton.setAlpha(0.3f);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.speakerMuteButton.setEnabled(false);
                } else {
                    viewHolder.speakerSeekBar.setAlpha(1.0f);
                    viewHolder.speakerMuteButton.setAlpha(1.0f);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.speakerMuteButton.setEnabled(true);
                    // When not dimmed, the mute flag takes over, so the seek bar is enabled only
                    // when the item is not muted. For example, dimmed false with isPressed() true
                    // leaves the bar at full alpha but disabled.
                    dim = item.isPressed();
                }
                viewHolder.speakerSeekBar.setEnabled(!dim);
                break;
            case LIST_ITEM_TEXT_INC_DEC_COUNTERBOX:
                if (dim) {
                    viewHolder.decButton.setAlpha(0.3f);
                    viewHolder.incButton.setAlpha(0.3f);
                    viewHolder.counterText.setAlpha(0.3f);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.decButton.setAlpha(1.0f);
                    viewHolder.incButton.setAlpha(1.0f);
                    viewHolder.counterText.setAlpha(1.0f);
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
                // Enablement follows the dimmed flag directly: dimmed rows disable the counter
                // text and both buttons while the busy bar shows.
                viewHolder.counterText.setEnabled(!dim);
                viewHolder.decButton.setEnabled(!dim);
                viewHolder.incButton.setEnabled(!dim);
                break;
            default:
                if (dim) {
                    if (hasAlbumArt) {
                        viewHolder.albumArt.setAlpha(0.5f);
                    }
                    if (hasIconNumberView) {
                        viewHolder.iconNumber.setAlpha(0.2f);
                    }
                    if (hasTitleView) {
                        viewHolder.title.setAlpha(0.2f);
                    }
                    if (hasSubtitle1View) {
                        viewHolder.subtitle1.setAlpha(0.2f);
                    }
                    if (hasSubtitle2View) {
                        viewHolder.subtitle2.setAlpha(0.2f);
                    }
                    if (hasSubtitle3View) {
                        viewHolder.subtitle3.setAlpha(0.2f);
                    }
                    if (hasSubtitle4View) {
                        viewHolder.subtitle4.setAlpha(0.2f);
                    }
                    if (hasInfoTextView) {
                        viewHolder.info.setAlpha(0.2f);
                    }
                    if (hasMenuIcon) {
                        viewHolder.menuIcon.setAlpha(0.2f);
                    }

                    if (hasCheckBox) {
                        viewHolder.checkBox.setAlpha(0.2f);
                    }
                    if (hasSwitchButton) {
                        viewHolder.switchButton.setAlpha(0.2f);
                    }

                    if (hasRadioButton) {
                        viewHolder.radioButton.setAlpha(0.2f);
                    }
                    if (hasCounterView) {
                        viewHolder.count.setAlpha(0.2f);
                    }
                    if (hasDecButton) {
                        viewHolder.decButton.setAlpha(0.5f);
                    }
                    if (hasIncButton) {
                        viewHolder.incButton.setAlpha(0.5f);
                    }
                    if (hasCounterText) {
                        viewHolder.counterText.setAlpha(0.2f);
                    }
                    if (hasSpeakerSeekBar) {
                        viewHolder.speakerSeekBar.setAlpha(0.5f);
                    }
                    if (hasSpinner) {
                        viewHolder.spinner.setAlpha(0.5f);
                    }
                    if (hasSeekBar) {
                        viewHolder.seekBar.setAlpha(0.5f);
                    }
                } else {
                    if (hasAlbumArt) {
                        viewHolder.albumArt.setAlpha(1.0f);
                    }
                    if (hasIconNumberView) {
                        viewHolder.iconNumber.setAlpha(1.0f);
                    }
                    if (hasTitleView) {
                        viewHolder.title.setAlpha(1.0f);
                    }
                    if (hasSubtitle1View) {
                        viewHolder.subtitle1.setAlpha(1.0f);
                    }
                    if (hasSubtitle2View) {
                        viewHolder.subtitle2.setAlpha(1.0f);
                    }
                    if (hasSubtitle3View) {
                        viewHolder.subtitle3.setAlpha(1.0f);
                    }
                    if (hasSubtitle4View) {
                        viewHolder.subtitle4.setAlpha(1.0f);
                    }
                    if (hasInfoTextView) {
                        viewHolder.info.setAlpha(1.0f);
                    }
                    if (hasMenuIcon) {
                        viewHolder.menuIcon.setAlpha(1.0f);
                    }
                    if (hasCheckBox) {
                        viewHolder.checkBox.setAlpha(1.0f);
                    }
                    if (hasSwitchButton) {
                        viewHolder.switchButton.setAlpha(1.0f);
                    }
                    if (hasRadioButton) {
                        viewHolder.radioButton.setAlpha(1.0f);
                    }
                    if (hasCounterView) {
                        viewHolder.count.setAlpha(1.0f);
                    }
                    if (hasDecButton) {
                        viewHolder.decButton.setAlpha(1.0f);
                    }
                    if (hasIncButton) {
                        viewHolder.incButton.setAlpha(1.0f);
                    }
                    if (hasCounterText) {
                        viewHolder.counterText.setAlpha(1.0f);
                    }
                    if (hasSpeakerSeekBar) {
                        viewHolder.speakerSeekBar.setAlpha(1.0f);
                    }
                    if (hasSpinner) {
                        viewHolder.spinner.setAlpha(1.0f);
                    }
                    if (hasSeekBar) {
                        viewHolder.seekBar.setAlpha(1.0f);
                    }
                }
                break;
        }
    }

    private void setViewDimmed(View view, boolean dimmed) {
        // Dimmed views get 0.2 alpha and others get full opacity.
        float dim = dimmed ? 0.2f : 1.0f;
        view.setAlpha(dim);
    }

    private void setButtonTint(CompoundButton buttonToTint, int tint) {
        // The compat helper applies the tint on API levels without native button tint support,
        // using one colour for every state.
        CompoundButtonCompat.setButtonTintList(buttonToTint, ColorStateList.valueOf(tint));
    }
}
