/*
 * Sets the intro header's image resource and touch listener from a HeaderBinding. setHeader marks
 * bit 1 and invalidateAll marks bit 2. executeBindings clears the flags under the lock and applies
 * both values when either bit was set and a header exists.
 */
package com.solrovia.playfi.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.philips.playfi.R;
import com.solrovia.playfi.surroundsound.rearchannel.RearChannelEditIntroFragment.HeaderBinding;
import com.solrovia.playfi.widget.image.ViewUtils;

/**
 * Binding for rearchannel_edit_intro_header_layout: the header image and its touch listener.
 */
public class RearChannelEditIntroHeaderLayoutBinding extends ViewDataBinding {

    private final ImageView headerImage;
    private HeaderBinding header;
    /**
     * The constructor's invalidateAll replaces this with 2.
     */
    private long mDirtyFlags = -1L;

    public RearChannelEditIntroHeaderLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.headerImage = root.findViewById(R.id.image);
        setRootTag(root);
        invalidateAll();
    }

    public void setHeader(HeaderBinding header) {
        this.header = header;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyValue;
        synchronized (this) {
            dirtyValue = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        HeaderBinding headerValue = this.header;
        // A pass without a header binds nothing and still clears the flags. A later setHeader sets
        // bit 1, so the image and listener are applied on the next pass.
        if ((dirtyValue & 3L) != 0 && headerValue != null) {
            ViewUtils.setImageResource(this.headerImage, headerValue.imageResId);
            // This is a touch listener, not a click listener, so it receives the header image's
            // raw touch events.
            ViewUtils.setOnTouchListener(this.headerImage, headerValue.touchListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2L;
        }
        requestRebind();
    }
}
