/*
 * Attaches the searching screen's three views to the fragment's fields and nulls them on unbind.
 * Each lookup fails if the id is missing or the view has a different type.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

/**
 * Binds the UI elements with the SearchingFragment
 */
public class SearchingFragment_ViewBinding implements Unbinder {

    private SearchingFragment target;

    public SearchingFragment_ViewBinding(final SearchingFragment searchingFragment, View source) {
        this.target = searchingFragment;

        searchingFragment.mInfoTextView = Utils.findRequiredViewAsType(source, R.id.info_textview, "field 'mInfoTextView'", TextView.class);
        searchingFragment.mSubTextView = Utils.findRequiredViewAsType(source, R.id.subTextView, "field 'mSubTextView'", TextView.class);
        searchingFragment.mSearchImageView = Utils.findRequiredViewAsType(source, R.id.connecting_Imageview, "field 'mSearchImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        SearchingFragment searchingFragment = this.target;
        // Checks the field rather than the local copy; both hold the same value here. A second
        // unbind throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so the instance counts as unbound from this point.
        this.target = null;

        searchingFragment.mInfoTextView = null;
        searchingFragment.mSubTextView = null;
        searchingFragment.mSearchImageView = null;
    }
}
