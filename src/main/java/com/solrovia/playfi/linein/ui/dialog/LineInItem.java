/*
 * Immutable value object that pairs a title resource id and an image resource id with literal
 * title and subtitle strings; the constructor sets all four fields once, and afterwards they are
 * only read.
 */
package com.solrovia.playfi.linein.ui.dialog;

public final class LineInItem {
    private final int titleResId;
    private final int imageResId;
    private final String title;
    private final String subtitle;

    public LineInItem(int titleResId, int imageResId, String title, String subtitle) {
        this.titleResId = titleResId;
        this.imageResId = imageResId;
        this.title = title;
        this.subtitle = subtitle;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getImageResId() {
        return imageResId;
    }
}
