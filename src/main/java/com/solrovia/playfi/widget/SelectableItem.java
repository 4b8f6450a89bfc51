/*
 * A toggleable item that also reports whether it can be selected.
 */
package com.solrovia.playfi.widget;

public interface SelectableItem extends Toggleable {
    public boolean isSelectable();
}
