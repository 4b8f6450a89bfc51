/*
 * Callback interface that passes one selected string to its implementer.
 */
package com.solrovia.playfi.qqmusic.ui.widgets;

public interface TextSelectionListener {
    void onSelected(String selected);
}
