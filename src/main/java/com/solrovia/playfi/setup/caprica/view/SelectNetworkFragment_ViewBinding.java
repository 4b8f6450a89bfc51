/*
 * Fills the fragment's three view fields by looking up recyclerView, progress and textView13 in
 * the inflated layout. The lookup fails with the given field description if a view is missing or
 * has the wrong type. unbind sets those fields back to null.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class SelectNetworkFragment_ViewBinding implements Unbinder {
    private SelectNetworkFragment target;

    public SelectNetworkFragment_ViewBinding(SelectNetworkFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.textView13, "field 'mTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        SelectNetworkFragment target = this.target;
        // Clearing target makes each binding one-shot, so a second unbind throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mProgressBar = null;
        target.mTextView = null;
    }
}
