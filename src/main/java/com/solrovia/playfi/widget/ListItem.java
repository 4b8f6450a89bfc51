/*
 * Holds the data for one list row: a layout type and an optional key fixed at construction, plus
 * mutable text, icon, badge, indicator, selection and visibility state. Most integer fields start
 * at -1, the indicator resource starts at 0, and booleans start false. applyContext puts a row
 * into a selectable, visible state with an indicator and records that it did so.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class ListItem {

    /**
     * type and key never change after construction, and key may be null.
     */
    private final ItemLayoutType type;
    private final String key;
    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence summary;
    private boolean checked;
    private int groupId;
    private String groupName;
    private boolean selectable;
    private boolean expanded;
    private Drawable icon;
    private int iconResId;
    private int iconTint;
    private String badge;
    private Drawable badgeIcon;
    private int badgeCount;
    private boolean indicatorVisible;
    private boolean switchOn;
    private int indicatorRes;
    private int textColor;
    private Object tag;
    private boolean hidden;
    private boolean contextApplied;
    /**
     * Only the keyed constructor sets this to -1; the other constructor leaves it at the int
     * default 0.
     */
    private int position;

    /**
     * Builds a row identified by key, with text, icon, badge, tag and group unset, the numeric
     * fields at -1, and the row unchecked, collapsed and not hidden.
     */
    public ListItem(ItemLayoutType type, String key) {
        this.type = type;
        this.key = key;
        this.title = null;
        this.subtitle = null;
        this.summary = null;
        this.checked = false;
        this.groupId = -1;
        this.groupName = null;
        this.icon = null;
        this.iconResId = -1;
        this.iconTint = -1;
        this.badge = null;
        this.badgeIcon = null;
        this.badgeCount = -1;
        this.textColor = -1;
        this.tag = null;
        this.expanded = false;
        this.position = -1;
        this.hidden = false;
        this.contextApplied = false;
    }

    /**
     * Uses the same defaults as the keyed constructor, except that key is null and position stays
     * 0.
     */
    public ListItem(ItemLayoutType type) {
        this.type = type;
        this.key = null;
        this.title = null;
        this.subtitle = null;
        this.summary = null;
        this.checked = false;
        this.groupId = -1;
        this.groupName = null;
        this.icon = null;
        this.iconResId = -1;
        this.iconTint = -1;
        this.badge = null;
        this.badgeIcon = null;
        this.badgeCount = -1;
        this.textColor = -1;
        this.tag = null;
        this.expanded = false;
        this.hidden = false;
        this.contextApplied = false;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public Drawable getBadgeIcon() {
        return badgeIcon;
    }

    public int getIconTint() {
        return iconTint;
    }

    public String getBadge() {
        return badge;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getKey() {
        return key;
    }

    public int getTextColor() {
        return textColor;
    }

    public Object getTag() {
        return tag;
    }

    public ItemLayoutType getType() {
        return type;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public int getIndicatorRes() {
        return indicatorRes;
    }

    public CharSequence getSummary() {
        return summary;
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isIndicatorVisible() {
        return indicatorVisible;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIconTint(int iconTint) {
        this.iconTint = iconTint;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setSwitchOn(boolean value) {
        this.switchOn = value;
    }

    /**
     * Visibility and resource are set together, so hiding the indicator still overwrites the
     * stored resource.
     */
    public void setIndicator(boolean visible, int resId) {
        this.indicatorVisible = visible;
        this.indicatorRes = resId;
    }

    public void setSelectable(boolean state) {
        this.selectable = state;
    }

    /**
     * Returns -1 or 0, depending on the constructor, until setPosition is called.
     */
    public int getPosition() {
        return position;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Uses the Context only to resolve the black color, and stores that resolved color int in
     * indicatorRes. After this call isContextApplied returns true, and the item is selectable and
     * visible.
     */
    public void applyContext(Context context) {
        contextApplied = true;
        setSelectable(true);
        setHidden(false);
        setIndicator(true, ContextCompat.getColor(context, android.R.color.black));
    }

    public boolean isContextApplied() {
        return contextApplied;
    }
}
