/*
 * Builds the rows of a speaker list from a list of SpeakerListItem objects, choosing one of many
 * layouts from each item's type. getView inflates a layout once per recycled view and caches its
 * children in a ViewHolder; every later call rebinds that holder to the current item's icons,
 * texts, check state, connecting state and volume controls. The listeners it wires forward user
 * actions to the injected ZoneController, SpeakerMenuListener, SeekStateListener and
 * SpeakerStateListener. The speaker checkbox rows keep a shared selectedItems list, which callers
 * read with getSelectedItems and reset with clearSelection. validateViewHolder throws when an item
 * carries data that its layout has no view for.
 */
package com.solrovia.playfi.speaker.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import androidx.core.view.ViewCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.TintUtils;
import com.solrovia.playfi.speaker.list.listener.ItemFilter;
import com.solrovia.playfi.speaker.list.listener.SeekStateListener;
import com.solrovia.playfi.speaker.list.listener.SpeakerMenuListener;
import com.solrovia.playfi.speaker.list.listener.SpeakerStateListener;
import com.solrovia.playfi.speaker.list.listener.ZoneController;
import com.solrovia.playfi.widget.PlaybackIndicatorHolder;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("PMD.TooManyMethods")
public class ModularListAdapter extends BaseAdapter {
    @SuppressWarnings("unused")
    private final boolean enabled = false;

    /**
     * Decides which rows show the playback indicator (matches) and whether that indicator animates
     * (isFilterActive).
     */
    private final ItemFilter visibilityPolicy;

    /**
     * The same list object the constructor received, not a copy, so setItems changes the caller's
     * list as well.
     */
    private final List<SpeakerListItem> items;
    /**
     * Filled and emptied only by the speaker checkbox listener. The label check there keeps at
     * most one entry per label.
     */
    private final List<SpeakerListItem> selectedItems;
    /**
     * Passed to every volume listener created during binding, together with the row's DeviceGroup.
     */
    final ZoneController volumeListener;
    /**
     * When null, showContextMenu still shows the menu, but attaches no click or dismiss handling.
     */
    final SpeakerMenuListener menuListener;
    private final Context context;
    private final int defaultIconColor;

    private final LayoutInflater inflater;
    /**
     * When true, every inflated row except the two plain separator types gets the list selector
     * background.
     */
    private final boolean showBackground;
    /**
     * isSeekEnabled can veto a checkbox selection; onSeekEnd is called after each selection change
     * that is kept.
     */
    private final SeekStateListener selectionListener;

    /**
     * Receives the refresh button and speaker switch clicks from the header rows.
     */
    private final SpeakerStateListener speakerActions;

    /**
     * Clears the held list and then copies the new items into it. Passing the adapter's own list
     * therefore leaves it empty. Observers are not notified here, so a caller follows with
     * notifyDataSetChanged for the list to redraw.
     */
    public void setItems(List<SpeakerListItem> listOfSpeakerItem) {
        if (items == null) {
            throw new IllegalStateException("Requesting to clear and add without any primary data set");
        }
        items.clear();
        items.addAll(listOfSpeakerItem);
    }

    /**
     * The menu from the most recent showContextMenu call; each call replaces it.
     */
    PopupMenu popupMenu;

    boolean selectionEnabled;

    /**
     * Caches the child views of one inflated row. Fields stay null for views the chosen layout
     * lacks, and binding tests them for null to decide what to fill in.
     */
    static class ViewHolder {

        ImageView iconView;
        ImageView trailingIconView;
        TextView numberText; // Number Text View
        TextView titleText; // Title Text View
        TextView subtitleText; // SubText 1 Text View
        ImageButton contextMenuButton; // Context Menu Button

        ImageView muteButton; //Mute Button
        SeekBar volumeSeekBar; //Volume Seek Bar

        ImageButton volumeUpButton; // Volume Up Button
        ImageButton volumeDownButton; // Volume Down Button

        CheckBox connectingCheckBox; // Connecting state checkbox
        ImageView connectingCloseIcon; // Connecting state close icon. Visible for the primary device
        ProgressBar connectingProgress; // Connecting state progress. Visible while the device selection is in progress

        PlaybackIndicatorHolder playbackIndicator;

        ImageView playbackIndicatorBackground;

        RadioButton radioButton; // Radio button Select one option from list
        CheckBox checkBox; // CheckBox Select multiple options from list
        ProgressBar progressBar; // Indeterminate progress bar

        /**
         * Saved the first time the row is bound, before any color is changed, so applyTextColors
         * can restore the subtitle's themed colors later.
         */
        ColorStateList subtitleTextColors;

        View separator; // Device List Separator
        ImageButton headerIconButton; // Device List Header Icon Button
        ImageButton headerRefreshButton; // Device List Header Refresh Button
        Switch speakerSwitch; // Device List Header Speaker Switch
        View rootLayout; // Root layout of the item

        private ViewHolder() {
        }
    }

    /**
     * The item list must not be null; an empty list is accepted and gives zero rows. The list is
     * held by reference, and the default icon color and inflater are resolved once from the given
     * context.
     */
    public ModularListAdapter(Context context, List<SpeakerListItem> updatedItems,
                              ItemFilter filterPolicy, ZoneController volumeListener,
                              SpeakerMenuListener menuListener, boolean backgroundEnabled,
                              SeekStateListener selectionListener, SpeakerStateListener actionListener) {
        if (updatedItems == null) {
            throw new IllegalArgumentException("List of items can't be null, should at least be an" + "empty list");
        }
        this.context = context;
        defaultIconColor = ContextCompat.getColor(this.context, R.color.modular_list_item_icon_default_color);
        visibilityPolicy = filterPolicy;
        this.volumeListener = volumeListener;
        this.menuListener = menuListener;
        this.selectionListener = selectionListener;
        speakerActions = actionListener;
        showBackground = backgroundEnabled;
        items = updatedItems;
        selectedItems = new ArrayList<>();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SpeakerListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * One view type per SpeakerItemType constant, so the list recycles a view only into a row of
     * the same layout.
     */
    @Override
    public int getViewTypeCount() {
        return SpeakerItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal always falls in 0 to count minus 1, matching getViewTypeCount as the list
        // requires.
        return getItem(position).getType().ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        // The list does not treat rows whose item is disabled as clickable.
        return items.get(position).isEnabled();
    }

    /**
     * Runs in two phases. On a fresh view it inflates the layout for the item type, caches its
     * children in a new ViewHolder and attaches per-layout listeners. On every call it validates
     * the holder against the item and binds the item's current state.
     */
    @SuppressWarnings("PMD.AssignmentInOperand")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        SpeakerListItem speakerListItem = getItem(position);

        if (convertView == null) {
            SpeakerItemType layoutType = speakerListItem.getType();
            // The value from getMaxLines is used as a theme resource id; -1 keeps the adapter's
            // own inflater.
            int themeResId = speakerListItem.getMaxLines();
            LayoutInflater layoutInflater = inflater;

            // Inflate with the item's own theme when it has one
            if (themeResId != -1) {
                final Context themedContext = new ContextThemeWrapper(layoutInflater.getContext(), themeResId);
                // The themed inflater is also the context used later to resolve the row
                // background, so the selector follows the item's theme too.
                layoutInflater = (LayoutInflater)themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            final View view;
            switch (layoutType) {
                case LIST_ITEM_SEPARATOR:
                    view = layoutInflater.inflate(R.layout.modular_list_item_separator, parent, false);
                    holder = new ViewHolder();
                    holder.titleText = (TextView)view.findViewById(R.id.list_separator);
                    holder.separator = view.findViewById(R.id.view_separator);
                    // The separator line uses one color for the default zone and another for every
                    // other zone. This is set only at inflation, so a recycled separator keeps the
                    // zone color it was first built with.
                    if (speakerListItem.getZone() == ListeningZone.DEFAULT_ZONE) {
                        holder.separator.setBackground(ContextCompat.getDrawable(context,
                                R.color.modular_separator_background_color));
                    } else {
                        holder.separator.setBackground(ContextCompat.getDrawable(context,
                                R.color.clm_header_separator_background_color));
                    }
                    break;

                case LIST_ITEM_TEXT_ICON_SEPARATOR:
                    view = layoutInflater.inflate(R.layout.modular_list_item_text_icon_icon, parent, false);
                    holder = new ViewHolder();
                    holder.titleText = (TextView)view.findViewById(R.id.text1);
                    holder.separator = view.findViewById(R.id.view_separator);
                    holder.headerIconButton = view.findViewById(R.id.imageButton1);
                    holder.headerRefreshButton = view.findViewById(R.id.imageButton2);
                    // Header listeners are attached once at inflation, and recycled header rows
                    // keep them.
                    holder.headerRefreshButton.setOnClickListener(v -> speakerActions.onRefresh());
                    holder.rootLayout = (ConstraintLayout)view.findViewById(R.id.rootLayout);
                    holder.speakerSwitch = view.findViewById(R.id.speakerSwitch);
                    // The switch starts checked, and every click calls setMuted(true) whatever the
                    // switch's new state is. For the default zone, binding later sets it to
                    // unchecked.
                    holder.speakerSwitch.setChecked(true);
                    holder.speakerSwitch.setOnClickListener(v -> speakerActions.setMuted(true));
                    if (speakerListItem.getZone() == ListeningZone.DEFAULT_ZONE) {
                        holder.separator.setBackground(ContextCompat.getDrawable(context,
                                R.color.modular_separator_background_color));
                    } else {
                        holder.separator.setBackground(ContextCompat.getDrawable(context,
                                R.color.clm_header_separator_background_color));
                    }
                    // The whole header row gets a different background in the default zone than in
                    // other zones.
                    holder.rootLayout.setBackgroundColor(ContextCompat.getColor(context,
                            (speakerListItem.getZone().equals(ListeningZone.DEFAULT_ZONE) ? R.color.amazon_white :
                                    R.color.modular_list_item_background_color)));
                    break;

                case CRITICAL_LISTENING_ZONE_SEPARATOR:
                    view = layoutInflater.inflate(R.layout.critical_listening_zone_separator, parent, false);
                    // No child views are cached for this layout. Validation therefore rejects any
                    // item of this type that carries a label, icon, subtitle, menu or volume.
                    holder = new ViewHolder();
                    break;

                case LIST_ITEM_ICON_TEXT:
                    view = layoutInflater.inflate(R.layout.modular_list_item_icon_text, parent, false);
                    holder = new ViewHolder();
                    holder.iconView = view.findViewById(R.id.icon);
                    holder.titleText = (TextView)view.findViewById(R.id.text1);
                    holder.playbackIndicator = new PlaybackIndicatorHolder(view);
                    break;

                case LIST_ITEM_ICON_TEXT_SUBTEXT:
                    view = layoutInflater.inflate(R.layout.modular_list_item_icon_text_subtext, parent, false);
                    holder = new ViewHolder();
                    holder.iconView = view.findViewById(R.id.icon);
                    holder.numberText = (TextView)view.findViewById(R.id.icon_number);
                    holder.titleText = (TextView)view.findViewById(R.id.text1);
                    holder.subtitleText = (TextView)view.findViewById(R.id.text2);
                    holder.playbackIndicator = new PlaybackIndicatorHolder(view);
                    break;

                case LIST_ITEM_CONNECTING_STATE_TEXT:
                    view = layoutInflater.inflate(R.layout.modular_list_item_select_speaker, parent, false);
                    holder = new ViewHolder();
                    holder.titleText = (TextView)view.findViewById(R.id.text1);
                    holder.connectingCheckBox = (CheckBox)view.findViewById(R.id.checkBox);
                    holder.connectingCloseIcon = (ImageView)view.findViewById(R.id.close_icon);
                    holder.connectingProgress = (ProgressBar)view.findViewById(R.id.progress_bar);
                    break;

                case LIST_ITEM_TEXT_VOLUME_CONTEXT_MENU: {
                    view = layoutInflater.inflate(R.layout.modular_list_item_speaker_control, parent, false);
                    holder = new ViewHolder();
                    holder.titleText = (TextView)view.findViewById(R.id.text1);
                    holder.contextMenuButton = (ImageButton)view.findViewById(R.id.context_menu);
                    // The menu icon is tinted only when both colors differ from -666.
                    // ColorStateList returns the first matching state set, so the order matters. A
                    // pressed and focused button gets pressedColor. A focused-only button gets
                    // normalColor. The empty set matches every other state and gives normalColor.
                    int normalColor = speakerListItem.getOffset();
                    int pressedColor = speakerListItem.getLineCount();
                    if (normalColor != -666 && pressedColor != -666) {
                        Drawable d = holder.contextMenuButton.getDrawable();
                        int[][] list = new int[][]{new int[]{android.R.attr.state_pressed},
                                new int[]{android.R.attr.state_focused}, new int[]{}};
                        int[] colors = new int[]{pressedColor, normalColor, normalColor};
                        ColorStateList stateList = new ColorStateList(list, colors);
                        d = TintUtils.tintDrawable(d, stateList);
                        holder.contextMenuButton.setImageDrawable(d);
                    }

                    holder.volumeSeekBar = (SeekBar)view.findViewById(R.id.speaker_volume_seek_bar);
                    int volumeTintColor = speakerListItem.getPadding();
                    // A volume tint of -666 leaves the seek bar's themed colors unchanged.
                    if (volumeTintColor != -666) {
                        TintUtils.setSeekBarTint(holder.volumeSeekBar, volumeTintColor);
                    }

                    holder.muteButton = (ImageView)view.findViewById(R.id.speaker_mute_button);
                    break;
                }

                case LIST_ITEM_TEXT_VOLUME_BUTTON_CONTEXT_MENU: {
                    view =
                            layoutInflater.inflate(R.layout.modular_list_item_text_volume_button_context_menu, parent, false);
                    holder = new ViewHolder();
                    holder.titleText = (TextView)view.findViewById(R.id.text1);
                    holder.contextMenuButton = (ImageButton)view.findViewById(R.id.context_menu);
                    int normalColor = speakerListItem.getOffset();
                    int pressedColor = speakerListItem.getLineCount();
                    if (normalColor != -666 && pressedColor != -666) {
                        Drawable d = holder.contextMenuButton.getDrawable();
                        int[][] list = new int[][]{new int[]{android.R.attr.state_pressed},
                                new int[]{android.R.attr.state_focused}, new int[]{}};
                        int[] colors = new int[]{pressedColor, normalColor, normalColor};
                        ColorStateList stateList = new ColorStateList(list, colors);
                        d = TintUtils.tintDrawable(d, stateList);
                        holder.contextMenuButton.setImageDrawable(d);
                    }

                    holder.volumeUpButton = (ImageButton)view.findViewById(R.id.button_up);
                    holder.volumeDownButton = (ImageButton)view.findViewById(R.id.button_down);
                    int volumeTintColor = speakerListItem.getPadding();
                    // Both volume buttons always get a background tint: the item's color, or the
                    // default icon color when the value is -666.
                    if (volumeTintColor != -666) {
                        ColorStateList stateList = ColorStateList.valueOf(volumeTintColor);
                        ViewCompat.setBackgroundTintList(holder.volumeUpButton, stateList);
                        ViewCompat.setBackgroundTintList(holder.volumeDownButton, stateList);
                    } else {
                        ColorStateList stateList = ColorStateList
                                .valueOf(ContextCompat.getColor(context, R.color.modular_list_item_icon_default_color));
                        ViewCompat.setBackgroundTintList(holder.volumeUpButton, stateList);
                        ViewCompat.setBackgroundTintList(holder.volumeDownButton, stateList);
                    }

                    holder.muteButton = (ImageView)view.findViewById(R.id.speaker_mute_button);
                    break;
                }

                case LIST_ITEM_TEXT_RADIO_BUTTON:
                    view = layoutInflater.inflate(R.layout.modular_list_item_text_radio, parent, false);
                    holder = new ViewHolder();
                    holder.titleText = (TextView)view.findViewById(R.id.text1);
                    holder.radioButton = (RadioButton)view.findViewById(R.id.list_radio_button);
                    break;

                case LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX:
                    view = layoutInflater.inflate(R.layout.modular_list_item_icon_text_subtext_checkbox, parent, false);
                    holder = new ViewHolder();
                    holder.iconView = view.findViewById(R.id.icon);
                    holder.titleText = (TextView)view.findViewById(R.id.text1);
                    holder.subtitleText = (TextView)view.findViewById(R.id.text2);
                    holder.checkBox = (CheckBox)view.findViewById(R.id.list_checkbox);
                    break;

                case LIST_ITEM_ICON_TEXT_SUBTEXT_PROGRESS:
                    view = layoutInflater.inflate(R.layout.modular_list_item_icon_text_subtext_progress, parent, false);
                    holder = new ViewHolder();
                    holder.iconView = view.findViewById(R.id.icon);
                    holder.titleText = (TextView)view.findViewById(R.id.text1);
                    holder.subtitleText = (TextView)view.findViewById(R.id.text2);
                    holder.progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
                    // setIndeterminateTintList exists from API 21, so older devices keep the
                    // themed progress color.
                    if (Build.VERSION.SDK_INT >= 21) {
                        int tintColor = speakerListItem
                                .getDepth();
                        if (tintColor != -666) {
                            ColorStateList tintColorList = ColorStateList.valueOf(tintColor);
                            holder.progressBar.setIndeterminateTintList(tintColorList);
                        }
                    }
                    break;

                case LIST_ITEM_PLAYBACK_ICON_TEXT_SUBTEXT_CHECKBOX: {
                    view =
                            layoutInflater.inflate(R.layout.modular_list_item_playback_icon_text_subtext_checkbox, parent,
                                    false);
                    holder = new ViewHolder();
                    holder.playbackIndicatorBackground = view.findViewById(R.id.playback_indicator_background);
                    holder.titleText = (TextView)view.findViewById(R.id.text1);
                    holder.subtitleText = (TextView)view.findViewById(R.id.text2);
                    holder.checkBox = (CheckBox)view.findViewById(R.id.list_checkbox);
                    holder.playbackIndicator = new PlaybackIndicatorHolder(view);

                    int textTintColor = speakerListItem.getRank();
                    // Tints the playback indicator background with the item's color through a
                    // color filter, unless the value is -666.
                    if (textTintColor != -666) {
                        holder.playbackIndicatorBackground.setColorFilter(textTintColor);
                    }

                    break;
                }

                case LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU: {
                    view = layoutInflater.inflate(R.layout.modular_list_item_text_subtext_context_menu, parent, false);
                    holder = new ViewHolder();
                    holder.titleText = (TextView)view.findViewById(R.id.text1);
                    holder.subtitleText = (TextView)view.findViewById(R.id.text2);
                    holder.contextMenuButton = (ImageButton)view.findViewById(R.id.context_menu);
                    int normalColor = speakerListItem.getOffset();
                    int pressedColor = speakerListItem.getLineCount();
                    if (normalColor != -666 && pressedColor != -666) {
                        Drawable d = holder.contextMenuButton.getDrawable();
                        int[][] list = new int[][]{new int[]{android.R.attr.state_pressed},
                                new int[]{android.R.attr.state_focused}, new int[]{}};
                        int[] colors = new int[]{pressedColor, normalColor, normalColor};
                        ColorStateList stateList = new ColorStateList(list, colors);
                        d = TintUtils.tintDrawable(d, stateList);
                        holder.contextMenuButton.setImageDrawable(d);
                    }

                    break;
                }

                case LIST_ITEM_TEXT_BLOCK:
                    view = layoutInflater.inflate(R.layout.modular_list_item_text_block, parent, false);
                    holder = new ViewHolder();
                    holder.titleText = (TextView)view.findViewById(R.id.text1);
                    break;

                case LIST_ITEM_SPEAKER_ICON_TEXT_CHECKBOX: {
                    view = layoutInflater.inflate(R.layout.modular_list_item_speaker_icon_text_checkbox, parent, false);

                    holder = new ViewHolder();
                    holder.iconView = view.findViewById(R.id.icon);
                    holder.numberText = (TextView)view.findViewById(R.id.icon_number);
                    holder.titleText = (TextView)view.findViewById(R.id.text1);
                    holder.subtitleText = (TextView)view.findViewById(R.id.text2);
                    holder.playbackIndicator = new PlaybackIndicatorHolder(view);
                    holder.checkBox = view.findViewById(R.id.list_checkbox1);
                    holder.rootLayout = (RelativeLayout)view.findViewById(R.id.rootLayout);
                    holder.radioButton = view.findViewById(R.id.list_radio_button1);

                    // The listener below is created once per inflated view, but it finds its item
                    // through the position tag. That tag is updated on each bind, so it always
                    // acts on the item the recycled row currently shows.
                    final ViewHolder checkBoxHolder = holder;
                    // Also fires when binding calls setChecked and the state actually changes, so
                    // programmatic updates go through this same selection logic.
                    holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        Integer innerPosition = (Integer)buttonView.getTag();
                        SpeakerListItem listItem = items.get(innerPosition);

                        // Rows that are enabled or not highlighted go through selection. A
                        // disabled and highlighted row only shows a message and has its box reset
                        // to unchecked.
                        if (listItem.isEnabled() || !listItem.isHighlighted()) {
                            // A disabled row that is already checked (a blocked speaker, such as
                            // one a zone is connecting to) cannot be checked by the user; binding
                            // it only shows that state and selects nothing.
                            if (isChecked && listItem.isChecked() && !listItem.isEnabled()) {
                                return;
                            }
                            listItem.setChecked(isChecked);
                            // The order here decides the outcome. The item is marked checked
                            // first. A duplicate label then returns before the item is added and
                            // before onSeekEnd. The veto is checked only after the item has been
                            // added.
                            if (isChecked) {
                                // An item with the same title is already selected
                                for (SpeakerListItem item : selectedItems) {
                                    if (item.getLabel().equals(listItem.getLabel())) {
                                        return;
                                    }
                                }

                                if (!selectedItems.contains(listItem)) {
                                    selectedItems.add(listItem);
                                }

                                // When the listener vetoes, the check is rolled back on the item,
                                // the box and the list, and onSeekEnd is skipped. Unchecking the
                                // box here runs this listener again with false, and that call
                                // removes by label.
                                if (selectionListener.isSeekEnabled()) {
                                    listItem.setChecked(false);
                                    buttonView.setChecked(false);
                                    selectedItems.remove(listItem);
                                    return;
                                }
                            } else {
                                // Unchecking removes the first selected entry with the same label.
                                // That entry may be a different object than this row's item.
                                SpeakerListItem selectedItem = null;
                                for (SpeakerListItem item : selectedItems) {
                                    if (item.getLabel().equals(listItem.getLabel())) {
                                        selectedItem = item;
                                        break;
                                    }
                                }
                                if (selectedItem != null) {
                                    selectedItems.remove(selectedItem);
                                }
                            }

                            // Reached only after a kept add or a removal, so the listener sees
                            // each change to the selection once.
                            selectionListener.onSeekEnd();
                        } else {
                            // A subtitle equal to the in-progress string, ignoring case, gets a
                            // fixed please-wait message. Any other blocked row shows its own
                            // subtitle as the message.
                            if (listItem.getText().toString().equalsIgnoreCase(context.getString(R.string
                                    .Setting_Change_In_Progress))) {
                                Toast.makeText(context, context.getString(R.string
                                        .Please_Wait_Settings_Change_In_Progress), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, listItem.getText(), Toast.LENGTH_SHORT).show();
                            }
                            checkBoxHolder.checkBox.setChecked(false);
                        }
                    });

                    // Radio buttons on these rows get their own listener, built with this adapter
                    // and the row's holder.
                    holder.radioButton.setOnCheckedChangeListener(new CheckedChangeListener(this, holder));
                    break;
                }

                case LIST_ITEM_SPEAKER_ICON_TEXT_ICON:
                    view = layoutInflater.inflate(R.layout.modular_list_item_icon_text_icon, parent, false);
                    holder = new ViewHolder();
                    holder.rootLayout = view.findViewById(R.id.rootLayout);
                    holder.iconView = view.findViewById(R.id.icon);
                    holder.trailingIconView = view.findViewById(R.id.icon1);
                    holder.titleText = (TextView)view.findViewById(R.id.text1);
                    break;

                default:
                    holder = null;
                    view = null;
                    break;
            }

            // The selector background is skipped for a null holder, for the two plain separator
            // types, or when backgrounds are off. The critical listening zone separator does
            // receive it.
            if (!(holder == null || speakerListItem.getType().equals(SpeakerItemType.LIST_ITEM_TEXT_ICON_SEPARATOR) || speakerListItem.getType().equals(SpeakerItemType.LIST_ITEM_SEPARATOR)) && showBackground) {
                Context theme = layoutInflater.getContext();
                if (Build.VERSION.SDK_INT >= 21) {
                    final Drawable selector = ContextCompat.getDrawable(theme, R.drawable
                            .list_item_background_material);
                    if (Build.VERSION.SDK_INT >= 16) {
                        view.setBackground(selector);
                    } else {
                        view.setBackgroundDrawable(selector);
                    }
                } else {
                    // Below API 21 the selector comes from a theme attribute. The TypedArray is
                    // recycled after use, as the platform requires.
                    TypedArray a = theme.obtainStyledAttributes(new int[]{R.attr.material_list_selector_compat});
                    Drawable selector = a.getDrawable(0);
                    if (Build.VERSION.SDK_INT >= 16) {
                        view.setBackground(selector);
                    } else {
                        view.setBackgroundDrawable(selector);
                    }
                    a.recycle();
                }
            }
            // The recycled branch below reads the holder back from this tag.
            view.setTag(holder);
            convertView = view;
        } else {
            // Safe to reuse because getItemViewType guarantees this view was inflated for the same
            // item type.
            holder = (ViewHolder)convertView.getTag();
        }

        // Validation runs before binding, so an item whose data has no matching view fails early
        // instead of being partly drawn.
        validateViewHolder(speakerListItem, holder);

        if (holder.iconView != null) {
            Drawable drawable = speakerListItem.getIcon();
            holder.iconView.setImageDrawable(drawable);
        }
        if (holder.trailingIconView != null) {
            Drawable drawable = speakerListItem.getTrailingIcon();
            holder.trailingIconView.setImageDrawable(drawable);
        }

        if (holder.numberText != null) {
            String iconText = speakerListItem.getDetail();
            holder.numberText.setText(iconText);
        }
        if (holder.headerIconButton != null) {
            Drawable iconSecond = speakerListItem.getBackground();
            holder.headerIconButton.setImageDrawable(iconSecond);
        }

        String titleText = speakerListItem.getLabel();
        // A null label leaves whatever text the view last showed.
        if (titleText != null && holder.titleText != null) {
            holder.titleText.setText(titleText);
        }

        if (holder.subtitleText != null) {
            // Remember the subtitle's default text colors
            if (holder.subtitleTextColors == null) {
                holder.subtitleTextColors = holder.subtitleText.getTextColors();
            }
            CharSequence subText = speakerListItem.getText();

            // The subtitle's visibility is changed only for items where isHidden is true. There it
            // becomes GONE when the subtitle text is null, otherwise VISIBLE; for other items the
            // layout's visibility is left alone.
            int visible = View.GONE;
            if (subText != null) {
                visible = View.VISIBLE;
                if (speakerListItem.isChecked()) {
                    holder.subtitleText.setTextColor(speakerListItem.getLevel());
                }
                holder.subtitleText.setText(subText);
            }

            if (speakerListItem.isHidden()) {
                holder.subtitleText.setVisibility(visible);
            }
        }
        if (holder.headerIconButton != null) {
            holder.headerIconButton.setVisibility(View.VISIBLE);
        }

        // getViewType holds the menu resource; -1 means no menu. The click listener is rebuilt on
        // each bind to capture this row's item and position.
        if (speakerListItem.getViewType() != -1 && holder.contextMenuButton != null) {
            holder.contextMenuButton.setOnClickListener(new ItemClickListener(this, speakerListItem, position));
        }

        if (holder.playbackIndicator != null) {
            // A matching row shows the playback indicator instead of its checkbox. The indicator
            // animates only while the filter is active.
            if (visibilityPolicy.matches(speakerListItem, position)) {
                holder.playbackIndicator.setIndicatorVisibility(View.VISIBLE);
                if (holder.checkBox != null) {
                    holder.checkBox.setVisibility(View.GONE);
                }

                if (visibilityPolicy.isFilterActive()) {
                    holder.playbackIndicator.startAnimations();
                } else {
                    holder.playbackIndicator.stopAnimations();
                }
            } else {
                holder.playbackIndicator.setIndicatorVisibility(View.GONE);
            }
        }

        SpeakerListItem.SpeakerItemState connectingIconState = speakerListItem.getState();
        // All three connecting views must exist. validateViewHolder has already ensured this for
        // any state other than INVALID.
        if (connectingIconState != SpeakerListItem.SpeakerItemState.INVALID &&
                (holder.connectingCheckBox != null && holder.connectingCloseIcon != null && holder.connectingProgress != null)) {
            switch (connectingIconState) {
                // IN_USE and LINKED_DEVICE look the same: a visible, checked box. PRIMARY_DEVICE
                // shows only the close icon, PROGRESS shows only the spinner, and NONE shows an
                // unchecked box.
                case IN_USE:
                    holder.connectingCheckBox.setVisibility(View.VISIBLE);
                    holder.connectingCheckBox.setChecked(true);
                    holder.connectingCloseIcon.setVisibility(View.INVISIBLE);
                    holder.connectingProgress.setVisibility(View.INVISIBLE);
                    break;

                case PRIMARY_DEVICE:
                    holder.connectingCheckBox.setVisibility(View.INVISIBLE);
                    holder.connectingCloseIcon.setVisibility(View.VISIBLE);
                    holder.connectingProgress.setVisibility(View.INVISIBLE);
                    break;

                case LINKED_DEVICE:
                    holder.connectingCheckBox.setVisibility(View.VISIBLE);
                    holder.connectingCheckBox.setChecked(true);
                    holder.connectingCloseIcon.setVisibility(View.INVISIBLE);
                    holder.connectingProgress.setVisibility(View.INVISIBLE);
                    break;

                case PROGRESS:
                    holder.connectingCheckBox.setVisibility(View.INVISIBLE);
                    holder.connectingCloseIcon.setVisibility(View.INVISIBLE);
                    holder.connectingProgress.setVisibility(View.VISIBLE);
                    break;

                case NONE:
                    holder.connectingCheckBox.setVisibility(View.VISIBLE);
                    holder.connectingCheckBox.setChecked(false);
                    holder.connectingCloseIcon.setVisibility(View.INVISIBLE);
                    holder.connectingProgress.setVisibility(View.INVISIBLE);
                    break;

                default:
                    break;
            }
        }

        if (holder.muteButton != null && holder.volumeSeekBar != null) {
            // getPosition holds the volume and getColorRes the floor shown while muted. Example:
            // volume 255 with a floor of 10 selects mute image level 1, moves the bar to 10 and
            // disables it. Volume 40 selects level 0 and moves the enabled bar to 40.
            int volume = speakerListItem.getPosition();
            int minVolume = speakerListItem.getColorRes();
            // 255 marks a muted device
            if( volume == 255 ) {
                holder.muteButton.setImageLevel( 1 );
                volume = minVolume;
                holder.volumeSeekBar.setEnabled( false );
            } else {
                holder.muteButton.setImageLevel( 0 );
                holder.volumeSeekBar.setEnabled( true );
            }
            holder.volumeSeekBar.setProgress(volume);

            if (!AppSession.isFeatureDisabled()) {
                // The cast relies on the item carrying a DeviceGroup; validation enforces this for
                // the seek-bar volume type. The listeners are rebuilt on each bind so they act on
                // this row's group, not the group a recycled view was first built for.
                DeviceGroup dg = (DeviceGroup) speakerListItem.getData();

                ZoneController zoneController = volumeListener;
                boolean isListeningZoneZero = speakerListItem.isLoading();

                holder.volumeSeekBar.setOnSeekBarChangeListener(new SeekBarVolumeListener(this, zoneController, dg, isListeningZoneZero));

                holder.muteButton.setOnClickListener(new MuteToggleClickListener(this, zoneController, dg));
            }
        }

        // Only the button-volume layout has both step buttons. Its mute button gets
        // MuteClickListener, while the seek-bar layout's mute button gets MuteToggleClickListener
        // above.
        if (holder.muteButton != null && holder.volumeUpButton != null && holder.volumeDownButton != null) {
            if (!AppSession.isFeatureDisabled()) {
                DeviceGroup dg = (DeviceGroup) speakerListItem.getData();

                ZoneController zoneController = volumeListener;
                holder.volumeUpButton.setOnClickListener(new VolumeUpClickListener(this, zoneController, dg));
                holder.volumeDownButton.setOnClickListener(new VolumeDownClickListener(this, zoneController, dg));
                holder.muteButton.setOnClickListener(new MuteClickListener(this, zoneController, dg));
            }
        }

        if (holder.radioButton != null && speakerListItem.getType().equals(SpeakerItemType.LIST_ITEM_TEXT_RADIO_BUTTON)) {
            // Made non-clickable so the radio shows the item's checked state instead of toggling
            // by itself. A tint value of -666 keeps the themed colors.
            holder.radioButton.setClickable(false);
            holder.radioButton.setChecked(speakerListItem.isChecked());

            int color = speakerListItem.getTimeout();
            if (color != -666) {
                tintCheckBox(holder.radioButton, color);
            }
        }

        if (holder.checkBox != null) {
            // In the default zone the checkbox is made visible only when getProgress is above 1.
            // In other zones these rows swap the checkbox for a clickable radio button and grey
            // out the title and number texts.
            if (speakerListItem.getType() == SpeakerItemType.LIST_ITEM_SPEAKER_ICON_TEXT_CHECKBOX) {
                if (speakerListItem.getZone() == ListeningZone.DEFAULT_ZONE) {
                    if (speakerListItem.getProgress() > 1) {
                        holder.checkBox.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.checkBox.setVisibility(View.GONE);
                    holder.radioButton.setVisibility(View.VISIBLE);
                    holder.radioButton.setClickable(true);

                    holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.modular_textview_secondary_color));
                    holder.numberText.setTextColor(ContextCompat.getColor(context, R.color.modular_textview_secondary_color));
                }
            }

            holder.checkBox.setClickable(true);
            // The tag must be set before setChecked, because setChecked can fire the checkbox
            // listener, which reads this tag to find its item.
            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(speakerListItem.isChecked());

            int color = speakerListItem.getDepth();
            if (color != -666) {
                tintCheckBox(holder.checkBox, color);
            }
        }

        // Header rows: the default zone shows the switch unchecked and the header icon, and hides
        // refresh. Other zones show refresh and the switch and hide the header icon; speaker rows
        // there also swap the checkbox and indicator for the radio button.
        if (holder.headerRefreshButton != null) {
            if (speakerListItem.getZone() == ListeningZone.DEFAULT_ZONE) {
                holder.headerRefreshButton.setVisibility(View.GONE);
                holder.speakerSwitch.setVisibility(View.VISIBLE);
                holder.speakerSwitch.setChecked(false);
                holder.headerIconButton.setVisibility(View.VISIBLE);
                if (holder.radioButton != null) {
                    holder.radioButton.setVisibility(View.GONE);
                }

                holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.presets_textview_list_item_primary_color));
            } else {
                holder.headerRefreshButton.setVisibility(View.VISIBLE);
                holder.speakerSwitch.setVisibility(View.VISIBLE);
                holder.headerIconButton.setVisibility(View.GONE);
                if (holder.radioButton != null) {
                    holder.checkBox.setVisibility(View.GONE);
                    holder.playbackIndicator.setIndicatorVisibility(View.GONE);
                    holder.radioButton.setVisibility(View.VISIBLE);
                }

                holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.amazon_white));
                if (holder.rootLayout != null) {
                    holder.headerRefreshButton.setBackgroundColor(ContextCompat.getColor(context, R.color
                            .modular_list_item_background_color));
                }
            }
        }

        boolean criticalListeningZone = false;

        // A null zone counts as not critical.
        if (speakerListItem.getZone() != null) {
            criticalListeningZone = speakerListItem.getZone().equals(ListeningZone.CRITICAL_LISTENING_ZONE);
        }

        // These run last, so they override text colors set earlier in this method. A checked
        // item's title color and every subtitle color are decided here.
        applyAlpha(holder, speakerListItem.isDimmed());
        applyTextColors(holder, speakerListItem.isHighlighted(), speakerListItem.isChecked(),
                speakerListItem.getSortKey(), criticalListeningZone);

        return convertView;
    }

    /**
     * Pairs each piece of item data with the view it needs and throws IllegalStateException when
     * that view is missing. A value of -1 (or null) means the item does not use that feature.
     * Example: the button-volume layout has no seek bar, so its items must carry -1 for both
     * getPosition and getColorRes.
     */
    private void validateViewHolder(SpeakerListItem speakerListItem, ViewHolder holder) {
        if (speakerListItem.getIcon() != null && holder.iconView == null) {
            throw new IllegalStateException("Image provided without mIconImageView, check for correct usage of " +
                    "ModularLayoutTypeEnum");
        }
        if (speakerListItem.getTrailingIcon() != null && holder.trailingIconView == null) {
            throw new IllegalStateException("Image provided without mSecondaryIconImageView, check for correct usage " +
                    "of ModularLayoutTypeEnum");
        }

        if (speakerListItem.getDetail() != null && holder.numberText == null) {
            throw new IllegalStateException("Text provided without mIconTextView, check for correct usage of " +
                    "ModularLayoutTypeEnum");
        }

        if (speakerListItem.getLabel() != null && holder.titleText == null) {
            throw new IllegalStateException("Text provided without mTitleTextView, check for correct usage of " +
                    "ModularLayoutTypeEnum");
        }

        if (speakerListItem.getText() != null && holder.subtitleText == null) {
            throw new IllegalStateException("Text provided without mSubTitleTextView1, check for correct usage of " +
                    "LaunchDeviceLayoutTypeEnum");
        }

        if (speakerListItem.getViewType() != -1 && holder.contextMenuButton == null) {
            throw new IllegalStateException("MenuResId provided without mContextMenu, check for correct usage of " +
                    "LaunchDeviceLayoutTypeEnum");
        }

        if ((speakerListItem.getPosition() != -1) ||
                (speakerListItem.getColorRes() != -1) ) {
            if (holder.volumeSeekBar == null) {
                throw new IllegalStateException("Volume provided without mVolumeSeekBar, check for correct usage of" +
                        " ModularLayoutTypeEnum");
            }
        }

        if ((speakerListItem.getPosition() != -1) ||
                (speakerListItem.getColorRes() != -1) ) {
            if (holder.muteButton == null) {
                throw new IllegalStateException("Volume provided without mMuteButton, check for correct usage of " +
                        "ModularLayoutTypeEnum");
            }
        }

        if (speakerListItem.getType() == SpeakerItemType.LIST_ITEM_TEXT_VOLUME_CONTEXT_MENU) {
            if (!(speakerListItem.getData() instanceof DeviceGroup)) {
                throw new IllegalStateException("DeviceGroup expected for getMiscData() with ModularLayoutTypeEnum" +
                        ".LIST_ITEM_TEXT_VOLUME_CONTEXT_MENU for volume controls");
            }
        }

        if (speakerListItem.getState() != SpeakerListItem.SpeakerItemState.INVALID &&
                (holder.connectingCheckBox == null || holder.connectingProgress == null || holder.connectingCloseIcon == null)) {
            throw new IllegalStateException("ConnectingIconStateEnum provided without mConnectingStateCheckBox, " +
                    "mConnectingStateProgress, or mConnectingStateCloseIcon; check for correct usage of " +
                    "ModularLayoutTypeEnum");
        }

    }

    /**
     * Builds a fresh popup anchored to the tapped button from the item's menu resource. If the
     * listener is present, onMenuDismissed is called with the new menu before it is shown, and
     * click and dismiss handlers are attached. Otherwise the menu shows with no handling.
     */
    final void showContextMenu(View anchor, SpeakerListItem speakerListItem, int position) {
        popupMenu = new PopupMenu(anchor.getContext(), anchor);
        popupMenu.inflate(speakerListItem.getViewType());

        if (menuListener != null) {
            menuListener.onMenuDismissed(popupMenu, speakerListItem, position);
            popupMenu.setOnMenuItemClickListener(new ItemMenuClickListener(this, speakerListItem, position));
            popupMenu.setOnDismissListener(new ItemMenuDismissListener(this, speakerListItem, position));
        }
        popupMenu.show();
    }

    /**
     * Title color changes only for selected items. In multi-select mode with a positive color
     * resource, that color is used. Otherwise white is used in a critical zone and black
     * elsewhere. Unselected titles keep their current color. The subtitle is always recolored,
     * reverting to the saved defaults outside critical zones.
     */
    private void applyTextColors(ViewHolder holder, boolean multiSelectMode, boolean selected, int selectedColor,
                                 boolean criticalZone) {
        if (holder.titleText != null && selected) {
            if (multiSelectMode && selectedColor > 0) {
                holder.titleText.setTextColor(ContextCompat.getColor(context, selectedColor));
            } else {
                if (criticalZone) {
                    holder.titleText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                } else {
                    holder.titleText.setTextColor(ContextCompat.getColor(context, android.R.color.black));
                }
            }

        }

        if (holder.subtitleText != null) {
            if (criticalZone) {
                holder.subtitleText.setTextColor(ContextCompat.getColor(context, R.color.modular_textview_secondary_color));
            } else { //revert back to default color when device is not part of a critical listening zone
                holder.subtitleText.setTextColor(holder.subtitleTextColors);
            }
        }

    }

    /**
     * Dimmed rows draw icons and controls at 0.5 alpha and texts at 0.2. Undimmed rows reset every
     * present view to 1.0, which a recycled view needs. Trailing icons and header views are never
     * changed.
     */
    @SuppressWarnings("PMD.NPathComplexity")
    private void applyAlpha(ViewHolder holder, boolean isDimmed) {
        final boolean iconIsPresent = holder.iconView != null;
        final boolean iconTextIsPresent = holder.numberText != null;
        final boolean titleIsPresent = holder.titleText != null;
        final boolean subTitleIsPresent = holder.subtitleText != null;
        final boolean connectingStateIsPresent = holder.connectingCheckBox != null;
        final boolean radioButtonIsPresent = holder.radioButton != null;
        final boolean checkBoxIsPresent = holder.checkBox != null;

        if (!isDimmed) {

            if (iconIsPresent) {
                holder.iconView.setAlpha(1.0f);
            }
            if (iconTextIsPresent) {
                holder.numberText.setAlpha(1.0f);
            }
            if (titleIsPresent) {
                holder.titleText.setAlpha(1.0f);
            }
            if (subTitleIsPresent) {
                holder.subtitleText.setAlpha(1.0f);
            }

            if (connectingStateIsPresent) {
                holder.connectingCheckBox.setAlpha(1.0f);
            }

            if (radioButtonIsPresent) {
                holder.radioButton.setAlpha(1.0f);
            }

            if (checkBoxIsPresent) {
                holder.checkBox.setAlpha(1.0f);
            }
        } else {
            if (iconIsPresent) {
                holder.iconView.setAlpha(0.5f);
            }

            if (iconTextIsPresent) {
                holder.numberText.setAlpha(0.2f);
            }

            if (titleIsPresent) {
                holder.titleText.setAlpha(0.2f);
            }

            if (subTitleIsPresent) {
                holder.subtitleText.setAlpha(0.2f);
            }

            if (connectingStateIsPresent) {
                holder.connectingCheckBox.setAlpha(0.5f);
            }

            if (radioButtonIsPresent) {
                holder.radioButton.setAlpha(0.5f);
            }

            if (checkBoxIsPresent) {
                holder.checkBox.setAlpha(0.5f);
            }
        }
    }

    /**
     * Empties only the selection list; the items' own checked flags and the boxes on screen keep
     * their state.
     */
    public void clearSelection() {
        selectedItems.clear();
    }

    /**
     * Returns the live list, so later checkbox changes show through and changes made by the caller
     * affect the adapter.
     */
    public List<SpeakerListItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * CompoundButtonCompat applies the button tint on platform versions that lack
     * setButtonTintList as well.
     */
    private void tintCheckBox(CompoundButton checkBox, int color) {
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(color));
    }
}
