package com.solrovia.playfi.linein.ui.dialog;

/**
 * Immutable value holder for one line-in entry. Every field is set once in the constructor and
 * never changed.
 */
public final class LineInItem {
    private final int position;
    private final int count;
    private final String title;
    private final String subtitle;

    public LineInItem(int position, int count, String title, String subtitle) {
        this.position = position;
        this.count = count;
        this.title = title;
        this.subtitle = subtitle;
    }

    public int getTitleResId() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getImageResId() {
        return count;
    }
}
