/*
 * Connects LaunchFragment's view fields to views in the inflated layout and sends clicks on the
 * next button to LaunchFragment.onDone. The constructor looks each view up by id, and the lookup
 * throws if a required view is absent or has the wrong type. unbind clears the fields and the
 * listener and can run only once per binding.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LaunchFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value means the bindings are already cleared.
     */
    private LaunchFragment target;

    /**
     * Kept only so unbind can remove the click listener.
     */
    private View nextButtonView;

    public LaunchFragment_ViewBinding(final LaunchFragment target, View source) {
        this.target = target;

        View view;
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", TextView.class);
        target.mImageView = Utils.findRequiredViewAsType(source, com.philips.playfi.R.id.image, "field 'mImageView'", ImageView.class);
        // A single lookup serves both the field and the click handler, so the error text names
        // both.
        view = Utils.findRequiredView(source, com.philips.playfi.R.id.next_button, "field 'mButton' and method 'onDone'");
        target.mButton = Utils.castView(view, com.philips.playfi.R.id.next_button, "field 'mButton'", Button.class);
        nextButtonView = view;
        // The debouncing listener drops rapid repeat clicks, so one tap sends a single broadcast.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDone();
            }
        });
    }

    @Override
    public void unbind() {
        LaunchFragment target = this.target;
        // A second unbind fails instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextView = null;
        target.mImageView = null;
        target.mButton = null;

        // The anonymous listener holds target, so removing it lets the view stop referencing the
        // fragment.
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}
