/*
 * Holds the mutable display state of one speaker row: a fixed item type chosen at construction,
 * plus label, text, icon, flags, zone, source and an untyped data payload. Adapters read the type
 * to pick a view holder, holders read the rest when binding, and the diff callback compares
 * several fields to decide what to redraw. Most fields have plain setters; some are only seeded by
 * the constructor and have no setter.
 */
package com.solrovia.playfi.speaker.list;

import android.graphics.drawable.Drawable;

import com.solrovia.playfi.sdk.controller.SessionType;

public class SpeakerListItem {

    /**
     * Row states; a new item starts as INVALID until setState is called, and the checkbox
     * adapter's diff treats a change of state as a different item.
     */
    public enum SpeakerItemState {
        NONE,
        PRIMARY_DEVICE,
        LINKED_DEVICE,
        PROGRESS,
        IN_USE,
        INVALID
    }

    private boolean checked;
    private boolean active;
    private boolean enabled;
    private boolean clickable;
    private boolean hidden;
    private boolean loading;
    private boolean focusable;
    private boolean highlighted;
    private boolean dimmed;
    private boolean dividerVisible;
    private boolean expanded;

    /**
     * Fixed for the item's life; its ordinal becomes the RecyclerView view type, so showing a row
     * with another layout needs a new item.
     */
    private final SpeakerItemType type;
    private String label;
    private Drawable icon;
    /**
     * Untyped payload; the checkbox adapter's diff casts it to DeviceGroup when non-null, so items
     * shown there need that type or null.
     */
    private Object data;
    private CharSequence text;
    private int colorRes;
    private SpeakerItemState state;

    private int position;
    private int offset;
    private int progress;
    private String detail;
    private ListeningZone zone;
    private Drawable background;
    private Drawable trailingIcon;
    private int viewType;
    private SessionType source;
    private int maxLines;
    private int lineCount;
    private int padding;
    private int groupIndex;
    private int level;
    private int rank;
    private int timeout;
    private int depth;
    private int sortKey;
    private String subtitle;

    /**
     * Seeds defaults: label, icon, detail and background start null, most numeric fields start at
     * -1 or -666, and items are enabled and focusable but not clickable or checked. Fields not
     * assigned here, such as active, hidden, groupIndex, data and subtitle, keep Java defaults of
     * false, 0 or null.
     */
    public SpeakerListItem(SpeakerItemType type) {

        this.type = type;
        this.label = null;
        // Text starts null, and source below does too; the checkbox adapter's diff calls toString
        // and equals on them, so both must be set before items reach it.
        this.text = null;
        this.icon = null;
        this.trailingIcon = null;
        this.detail = null;
        // No setter changes viewType, so getViewType always returns -1; the adapter's view type
        // comes from type instead.
        this.viewType = -1;
        this.position = -1;
        this.colorRes = -1;
        this.maxLines = -1;
        this.expanded = false;
        // lineCount, rank, timeout, offset, depth and padding have no setter, so their getters
        // return -666 for every item.
        this.lineCount = -666;
        this.rank = -666;
        this.timeout = -666;
        this.offset = -666;
        this.depth = -666;
        this.padding = -666;
        this.level = -666;
        this.state = SpeakerListItem.SpeakerItemState.INVALID;
        this.enabled = true;
        this.clickable = false;
        this.checked = false;
        this.focusable = true;
        this.progress = 0;
        this.dividerVisible = false;
        this.zone = ListeningZone.DEFAULT_ZONE;
        this.background = null;
        this.loading = false;
        this.highlighted = false;
        this.dimmed = false;
        this.source = null;
        this.sortKey = -666;
    }


    public boolean isExpanded() { return expanded;}

    public int getProgress() {
        return progress;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public CharSequence getText() {
        return text;
    }

    public String getLabel() {
        return label;
    }

    public int getPosition() {
        return position;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDividerVisible() {
        return dividerVisible;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isDimmed() {
        return dimmed;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMaxLines(int max) {
        this.maxLines = max;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPadding() {
        return padding;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public SpeakerItemState getState() {
        return state;
    }

    public ListeningZone getZone() {
        return zone;
    }

    public Drawable getBackground() {
        return background;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHidden() {
        return hidden;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getDetail() {
        return detail;
    }

    public SpeakerItemType getType() {
        return type;
    }

    public int getViewType() {
        return viewType;
    }

    public Object getData() { return data; }

    public SessionType getSource() {
        return source;
    }

    public int getColorRes() {
        return colorRes;
    }

    public Drawable getTrailingIcon() {
        return trailingIcon;
    }

    public void setState(SpeakerItemState state) {
        this.state = state;
    }

    public void setDetail(String formattedString) {
        this.detail = formattedString;
    }

    public void setTrailingIcon(Drawable icon) { trailingIcon = icon; }

    public void setClickable(boolean clickable) { this.clickable = clickable; }

    public int getDepth() {
        return depth;
    }

    public void setHidden(boolean hideBody) { this.hidden = hideBody; }

    public int getTimeout() {
        return timeout;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getOffset() {
        return offset;
    }

    public void setDimmed(boolean dimmed) { this.dimmed = dimmed; }

    /**
     * Not seeded by the constructor, so it reads 0 until setGroupIndex is called.
     */
    public int getGroupIndex() {
        return groupIndex;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getRank() {
        return rank;
    }

    public void setDividerVisible(boolean visible) {
        this.dividerVisible = visible;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    /**
     * A null zone is stored as is; the diff calls equals on the zone, so a null zone makes that
     * comparison throw.
     */
    public void setZone(ListeningZone zone) {
        this.zone = zone;
    }

    /**
     * Returns -666 until setLevel is called.
     */
    public int getLevel() {
        return level;
    }

    /**
     * Null until setSubtitle is called, as the constructor does not seed it.
     */
    public String getSubtitle() { return subtitle; }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setSource(SessionType source) {
        this.source = source;
    }

    /**
     * Returns -666 until setSortKey is called.
     */
    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
