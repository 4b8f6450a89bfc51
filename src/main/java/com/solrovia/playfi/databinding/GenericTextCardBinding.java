/*
 * Binds a GenericCardViewModel onto a card's image, three texts and button in the data-binding
 * pattern. setViewModel stores the model, sets dirty bit 1 and requests a rebind. invalidateAll
 * sets bit 2, meaning everything must be rebound. executeBindings later takes and clears the bits
 * under the lock and copies the model into the views.
 */
package com.solrovia.playfi.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.image.GenericCardViewModel;
import com.solrovia.playfi.widget.image.ViewUtils;

/**
 * Binding for generic_text_card_card_layout. Dirty bit 1 means the view model changed.
 */
public class GenericTextCardBinding extends ViewDataBinding {

    private final ImageView cardImage;
    private final TextView primaryText;
    private final TextView descriptionText;
    private final TextView secondaryText;
    private final Button cardButton;
    private GenericCardViewModel viewModel;
    /**
     * The -1 start value is replaced by 2 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public GenericTextCardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.cardImage = root.findViewById(R.id.image);
        this.primaryText = root.findViewById(R.id.title);
        this.descriptionText = root.findViewById(R.id.text1);
        this.secondaryText = root.findViewById(R.id.text2);
        this.cardButton = root.findViewById(R.id.button1);
        setRootTag(root);
        invalidateAll();
    }

    public void setViewModel(GenericCardViewModel viewModel) {
        this.viewModel = viewModel;
        // Only the flag update is locked. It pairs with the take-and-clear in executeBindings, so
        // a bit set during a pass survives and is handled by the next requested pass.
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
        // Mask 3 covers bit 1 from setViewModel and bit 2 from invalidateAll. For example, flags
        // are 2 after construction. A pass with no model clears them and binds nothing. A later
        // setViewModel makes them 1, and 1 & 3 is non-zero, so the next pass binds.
        GenericCardViewModel model = this.viewModel;
        // Nothing is bound until a view model is set.
        if ((dirtyValue & 3L) != 0 && model != null) {
            this.primaryText.setText(model.primaryTextResId);
            this.descriptionText.setText(model.descriptionResId);
            this.secondaryText.setText(model.secondaryTextResId);
            this.cardButton.setText(model.buttonResId);
            ViewUtils.setImageResource(this.cardImage, model.imageResId);
            // The button gets the model's first click listener and the secondary text gets the
            // second.
            ViewUtils.setOnClickListener(this.cardButton, model.firstClickListener);
            ViewUtils.setOnClickListener(this.secondaryText, model.secondClickListener);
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
            // The flags are assigned, not OR-ed. Bit 2 alone already passes the mask test, so a
            // pending bit 1 adds nothing.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }
}
