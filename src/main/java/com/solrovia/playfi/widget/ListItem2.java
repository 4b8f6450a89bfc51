/*
 * Mutable holder for one row's content and display flags, read by the list adapters that render
 * rows. Its type and view type are fixed at construction. Most other values have their own setter,
 * and some are written in pairs by setCollapsed, setExpanded and setSecondaryIcon. Many int fields
 * start at a negative value until set. isLocked exposes the type's play-icon flag, which
 * ItemListFragment uses when deciding whether visible rows need a refresh.
 */
package com.solrovia.playfi.widget;

import android.graphics.drawable.Drawable;
import android.widget.SpinnerAdapter;

/** A list item holding the data and display options of one row. */
public class ListItem2 {

    /**
     * Fixed row kind. Its ordinal is the default view type, and its play-icon flag backs isLocked.
     */
    private final ListItemType type;

    private boolean enabled;

    private int textColor;
    private int gravity;
    private int sortOrder;
    private int indentLevel;
    private int imageResId;
    private int position;
    private int count;
    private int mode;
    private int sectionIndex;
    private int primaryValue;
    private int extraValue;
    private int maxValue;

    private String label;
    private String tag;
    private String contentDescription;
    private String thumbnailUrl;
    private String imageUrl;

    private boolean focusable;
    private boolean dividerVisible;
    private boolean longClickable;
    private boolean dimmed;
    private boolean visible;
    private boolean pressed;
    private boolean collapsed;
    private boolean expanded;
    private boolean secondaryIconVisible;

    private Object data;

    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence hint;
    /**
     * Stored as a String, though getSummary hands it out as a CharSequence.
     */
    private String summary;

    private boolean sticky;
    /**
     * Set once in the constructor, from the type's ordinal unless the two-argument constructor is
     * used.
     */
    private final int viewType;
    private int color;
    private int iconTint;
    private int spinnerMode;
    private int dropdownPosition;
    private int secondaryIconRes;

    /**
     * Starts null. setAdapter and getAdapter pass it through as given, and dropdownPosition starts
     * at -1 beside it.
     */
    private SpinnerAdapter adapter;
    private Drawable icon;

    private String description;
    private String name;
    private String url;


    /**
     * The view type defaults to type.ordinal(), which matches ItemListFragment's view type count
     * of one per ListItemType constant. The value therefore lies between 0 and that count minus
     * one.
     */
    public ListItem2(ListItemType type)
    {
        this(type, type.ordinal());
    }

    /**
     * Lets a caller choose a view type other than the ordinal. If the row's adapter uses it as the
     * row view type, keep it below the number of ListItemType constants.
     */
    public ListItem2(ListItemType type, int viewType)
    {
        this.type = type;
        // enabled starts true, while visible, dimmed, focusable, longClickable, dividerVisible
        // and pressed start false.
        this.enabled = true;
        // textColor, gravity, sortOrder, imageResId, position and count all start at -1, and
        // readers get that value until a setter runs. As an Android color int, a -1 textColor is
        // the same bits as opaque white, 0xFFFFFFFF.
        this.textColor = -1;
        this.gravity = -1;
        this.sortOrder = -1;
        this.indentLevel = 0;
        this.imageResId = -1;
        this.viewType = viewType;
        this.position = -1;
        this.pressed = false;
        this.count = -1;
        // mode, sectionIndex, primaryValue, extraValue and maxValue all share the starting value
        // -666.
        this.mode = -666;
        this.sectionIndex = -666;
        this.primaryValue = -666;
        this.extraValue = -666;
        this.maxValue = -666;
        this.url = null;
        this.name = null;
        // color starts at 0x64, while iconTint, dropdownPosition and spinnerMode start at -1.
        this.color = 0x64;
        this.iconTint = -1;
        this.adapter = null;
        this.dropdownPosition = -1;
        this.spinnerMode = -1;
        this.sticky = false;
    }

    /**
     * Answers from the item's type rather than from any per-item field, so every item of one type
     * gives the same result.
     */
    boolean isLocked() { return type.getPlayIcon(); }

    /**
     * Sets the collapsed flag and primaryValue in one call. No other method here writes
     * primaryValue, so it stays at its starting value until this runs.
     */
    public void setCollapsed(boolean collapsed, int primaryValue) {
        this.primaryValue = primaryValue;
        this.collapsed = collapsed;
    }

    /**
     * Sets the expanded flag and sectionIndex together. sectionIndex has no setter of its own.
     */
    public void setExpanded(boolean expanded, int index) {
        this.sectionIndex = index;
        this.expanded = expanded;
    }

    public void setTag(String tag) { this.tag = tag; }

    public String getTag() { return this.tag; }

    public void setContentDescription(String contentDescription) { this.contentDescription = contentDescription; }

    public String getContentDescription() { return this.contentDescription; }

    public void setLabel(String label) { this.label = label; }

    public void setTextColor(int color) { this.textColor = color; }

    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public int getSortOrder() { return this.sortOrder; }

    public boolean isLongClickable() { return this.longClickable; }

    public boolean isDimmed() { return this.dimmed; }

    public String getDescription() { return this.description; }

    public boolean isFocusable() { return this.focusable; }

    public boolean isEnabled() { return this.enabled; }

    public boolean isVisible() { return this.visible; }

    public boolean isDividerVisible() { return this.dividerVisible; }

    public int getImageResId() { return this.imageResId; }

    public String getUrl() { return this.url; }

    public String getThumbnailUrl() { return this.thumbnailUrl; }

    public String getImageUrl() { return this.imageUrl; }

    public CharSequence getHint() { return this.hint; }

    /**
     * Returns the String stored by setSummary, widened to CharSequence.
     */
    public CharSequence getSummary() { return this.summary; }

    public Drawable getIcon() { return this.icon; }

    public int getTextColor() { return this.textColor; }

    public String getLabel() { return this.label; }

    public int getPosition() { return this.position; }

    public int getSectionIndex() { return this.sectionIndex; }

    public CharSequence getSubtitle() { return this.subtitle; }

    public CharSequence getTitle() { return this.title; }

    public int getColor() { return this.color; }

    /**
     * Returned as Object, so a reader must cast it back to the type passed to setData.
     */
    public Object getData() { return this.data; }

    public int getPrimaryValue() { return this.primaryValue; }

    public int getMaxValue() { return this.maxValue; }

    public int getExtraValue() { return this.extraValue; }

    public int getMode() { return this.mode; }

    public int getCount() { return this.count; }

    public int getGravity() { return this.gravity; }

    public int getIconTint() { return this.iconTint; }

    public boolean isCollapsed() { return this.collapsed; }

    public SpinnerAdapter getAdapter() { return this.adapter; }

    public int getDropdownPosition() { return this.dropdownPosition; }

    public boolean isExpanded() { return this.expanded; }

    public boolean isSticky() { return this.sticky; }

    public int getViewType() { return this.viewType; }

    public void setFocusable(boolean focusable) { this.focusable = focusable; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public void setDescription(String description) { this.description = description; }

    public void setGravity(int gravity) { this.gravity = gravity; }

    public void setSubtitle(CharSequence subtitle) {this.subtitle=subtitle; }

    public void setIconTint(int iconTint) { this.iconTint = iconTint; }

    public int getSpinnerMode() { return this.spinnerMode; }

    public void setDropdownPosition(int dropdownPosition) { this.dropdownPosition = dropdownPosition; }

    public void setPosition(int position) { this.position = position; }

    public void setData(Object data) { this.data = data; }

    public void setLongClickable(boolean longClickable) { this.longClickable = longClickable; }

    public void setTitle(CharSequence title) { this.title = title; }

    public void setMode(int mode) { this.mode = mode; }

    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }

    public void setImageResId(int imageResId) { this.imageResId = imageResId; }

    public void setDividerVisible(boolean visible) { this.dividerVisible = visible; }

    public void setHint(CharSequence hint) { this.hint = hint; }

    public void setColor(int color) { this.color = color; }

    public void setPressed(boolean pressed) { this.pressed = pressed; }

    public boolean isPressed() { return this.pressed; }

    public void setDimmed(boolean dimmed) { this.dimmed = dimmed; }

    public void setExtraValue(int extraValue) { this.extraValue = extraValue; }

    public ListItemType getType() { return type; }

    public boolean isSecondaryIconVisible() { return this.secondaryIconVisible; }

    public void setName(String name) { this.name = name; }

    public String getName() { return this.name; }

    public void setSummary(String summary) { this.summary = summary; }

    public int getIndentLevel() { return this.indentLevel; }

    /**
     * The indent level starts at 0, not -1 like most of the int fields.
     */
    public void setIndentLevel(int level) { this.indentLevel = level; }

    public void setMaxValue(int value) { this.maxValue = value; }

    public void setSticky(boolean sticky) { this.sticky = sticky; }

    /**
     * Sets the visibility flag and the icon resource id together, so the two stay in step.
     */
    public void setSecondaryIcon(boolean visible, int resId) {
        this.secondaryIconVisible = visible;
        this.secondaryIconRes = resId;
    }

    public void setIcon(Drawable drawable) { this.icon = drawable; }

    public void setUrl(String url) { this.url = url; }

    public void setAdapter(SpinnerAdapter adapter) { this.adapter = adapter; }

}
