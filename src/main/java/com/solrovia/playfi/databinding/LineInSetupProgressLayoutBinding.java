/*
 * Binds a LineInItem onto the setup-progress heading, speaker image, name and label. setItem
 * stores the item and sets bit 1, and invalidateAll sets bit 2. executeBindings takes and clears
 * the flags under the lock. It copies the item into the views only when either bit is set and an
 * item exists.
 */
package com.solrovia.playfi.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.philips.playfi.R;
import com.solrovia.playfi.linein.ui.dialog.LineInItem;
import com.solrovia.playfi.widget.image.ViewUtils;

/**
 * Binding for line_in_setup_progress_layout. The item's position is the heading text resource,
 * its count the speaker image, its title the speaker name and its subtitle the progress label.
 */
public class LineInSetupProgressLayoutBinding extends ViewDataBinding {

    private final TextView headingText;
    private final ImageView speakerImage;
    private final TextView nameText;
    private final TextView labelText;
    private LineInItem item;
    /**
     * The constructor's invalidateAll replaces this with 2.
     */
    private long mDirtyFlags = -1L;

    public LineInSetupProgressLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.headingText = root.findViewById(R.id.title);
        this.speakerImage = root.findViewById(R.id.image);
        this.nameText = root.findViewById(R.id.text1);
        this.labelText = root.findViewById(R.id.text2);
        setRootTag(root);
        invalidateAll();
    }

    public void setItem(LineInItem item) {
        this.item = item;
        // This lock pairs with the take-and-clear in executeBindings, so a bit set during a pass
        // is kept for the next one.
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
        LineInItem lineInItem = this.item;
        // A pass with no item still clears the flags. For example, flags are 2 at construction and
        // a pass with a null item makes them 0. setItem then makes them 1, and 1 & 3 = 1, so the
        // item is bound.
        if ((dirtyValue & 3L) != 0 && lineInItem != null) {
            // The heading and image take resource ids, while the name and label take the item's
            // text values.
            this.headingText.setText(lineInItem.getTitleResId());
            ViewUtils.setImageResource(this.speakerImage, lineInItem.getImageResId());
            this.nameText.setText(lineInItem.getTitle());
            this.labelText.setText(lineInItem.getSubtitle());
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
