/*
 * Binds a fixed index to a click listener, so one ClickCallback can serve many views and still
 * tell which one was clicked; each click passes the stored index and the view.
 */
package com.solrovia.playfi.ui.listeners;

import android.view.View;

/**
 * Utility OnClickListener that passes an index position to a callback.
 */
public final class IndexedClickListener implements View.OnClickListener {

    final ClickCallback callback;

    final int index;

    public IndexedClickListener(ClickCallback callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    @Override public void onClick(View v) {
        callback.onIndexedClick(index, v);
    }

    public interface ClickCallback {

        void onIndexedClick(int index, View view);
    }
}
