/*
 * Binds a surround-setup item's ViewConfig to a seven-view layout: a container, a title, an icon,
 * a row whose visibility follows the config, and three buttons. setConfig marks the data dirty and
 * requests a rebind. executeBindings then copies the config's text resources, drawable and row
 * flag into the views, and attaches click listeners only on a full invalidation. Each button click
 * goes through an IndexedClickListener, whose index onIndexedClick maps to a ViewConfig callback;
 * the click is dropped when no config is set.
 */
package com.solrovia.playfi.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrovia.playfi.surroundsound.setup.SetupInfoFragment.ViewConfig;
import com.solrovia.playfi.ui.listeners.IndexedClickListener;
import com.solrovia.playfi.widget.image.ViewUtils;

public class SurroundSetupItemBinding
    extends DataBindingBase implements IndexedClickListener.ClickCallback {

    /**
     * Passed as null to mapBindings, so no included layouts or id-only views are mapped; the seven
     * views come from their binding tags alone.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final LinearLayout containerLayout;
    private final TextView titleText;
    private final ImageView iconImage;
    private final LinearLayout buttonsLayout;
    private final Button primaryButton;
    private final Button secondaryButton;
    // listeners
    private final View.OnClickListener secondaryClickListener;
    private final View.OnClickListener skipClickListener;
    private final View.OnClickListener primaryClickListener;
    // 1: item changed, 2: everything invalidated
    private long mDirtyFlags = -1L;


    public SurroundSetupItemBinding(DataBindingComponent bindingComponent, View view) {
        // The seven slots match indices 0 to 6, which the private constructor reads.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 7, sIncludes, sViewsWithIds));
    }

    @Override
    public void setConfig(ViewConfig item) {
        this.config = item;
        synchronized (this) {
            // Bit 1 marks only the config as changed, so the next pass refreshes texts and
            // visibility but keeps the existing listeners.
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyValue;
        synchronized (this) {
            // Flags are read and reset together under the lock, so a setConfig that arrives during
            // the pass sets a fresh bit and schedules another bind instead of being lost.
            dirtyValue = mDirtyFlags;
            mDirtyFlags = 0L;
        }

        int doneTextStr = 0;
        Drawable iconDrawable = null;
        int titleStringValue = 0;
        ViewConfig item = this.config;
        boolean buttonsVisibleField = false;
        int panelVisibility = 0;
        int titleStr = 0;
        int backTextStr = 0;
        // Mask 3 covers both the config bit and the full-invalidate bit; with no config, every
        // local keeps its default.
        if ((dirtyValue & 3L) != 0) {

                    // read item
                    if (item != null) {
                        // read item.d
                        doneTextStr = item.primaryButtonTextRes;
                        // read item.f
                        buttonsVisibleField = item.showButtonRow;
                        // read item.b
                        iconDrawable = item.icon;
                        // read item.a
                        titleStringValue = item.titleRes;
                        // read item.c
                        titleStr = item.actionButtonTextRes;
                        // read item.e
                        backTextStr = item.secondaryButtonTextRes;
                    }


                    if ((dirtyValue & 3) != 0) {
                        if (buttonsVisibleField) {
                                    dirtyValue |= 8L;
                        }
                        else {
                                    dirtyValue |= 4L;
                        }
                    }


                        // read !buttonsVisibleField
                        buttonsVisibleField = !buttonsVisibleField;
                    // read !buttonsVisibleField ? View.GONE : View.VISIBLE
                    panelVisibility = ((buttonsVisibleField) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyValue & 3L) != 0) {

            // The skip button shows actionButtonTextRes, while the primary and secondary buttons
            // use their own text resources.
            this.skipButton.setText(titleStr);
            this.titleText.setText(titleStringValue);
            ViewUtils.setImageDrawable(this.iconImage, iconDrawable);
            // Visibility example: showButtonRow true is negated to false, which gives VISIBLE;
            // showButtonRow false, or no config at all, gives GONE.
            this.buttonsLayout.setVisibility(panelVisibility);
            this.primaryButton.setText(doneTextStr);
            this.secondaryButton.setText(backTextStr);
        }
        // Listeners are attached only when bit 2 is set. invalidateAll sets it from the
        // constructor, so a config change alone never reattaches them.
        if ((dirtyValue & 2L) != 0) {

            this.skipButton.setOnClickListener(this.skipClickListener);
            this.primaryButton.setOnClickListener(this.primaryClickListener);
            this.secondaryButton.setOnClickListener(this.secondaryClickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Starts non-zero (-1, then 2 after the constructor), so a fresh binding reports
            // pending work until its first executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, which replaces any pending config bit; bit 2 alone still
            // passes the mask-3 check, so everything is rebound.
            mDirtyFlags = 2L;
        }
        this.requestRebind();
    }
    private SurroundSetupItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[3] goes to the base class as skipButton, which is why this constructor does not
        // assign it.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[3]
            );
        // Clearing each tag removes the binding marker that mapBindings used to find the view.
        this.skipButton.setTag(null);
        this.containerLayout = (android.widget.LinearLayout) bindings[0];
        this.containerLayout.setTag(null);
        this.titleText = (android.widget.TextView) bindings[1];
        this.titleText.setTag(null);
        this.iconImage = (android.widget.ImageView) bindings[2];
        this.iconImage.setTag(null);
        this.buttonsLayout = (android.widget.LinearLayout) bindings[4];
        this.buttonsLayout.setTag(null);
        this.primaryButton = (android.widget.Button) bindings[5];
        this.primaryButton.setTag(null);
        this.secondaryButton = (android.widget.Button) bindings[6];
        this.secondaryButton.setTag(null);
        setRootTag(root);
        // listeners
        this.secondaryClickListener = new IndexedClickListener(this, 3);
        this.skipClickListener = new IndexedClickListener(this, 1);
        this.primaryClickListener = new IndexedClickListener(this, 2);
        // Runs last, after every view and listener is set, so the first binding pass covers all of
        // them.
        invalidateAll();
    }
    // Dispatches clicks from the listeners created in the constructor by their index
    @Override
    public final void onIndexedClick(int sourceId, View callbackArg_0) {
        // Index 1 (the skip button) calls onPrimaryClick, 2 (the primary button) calls
        // onSecondaryClick, and 3 (the secondary button) calls onTertiaryClick. Each does nothing
        // while config is null.
        switch(sourceId) {
            case 1:
                ViewConfig item = this.config;

                boolean javaLangObjectNull = false;



                javaLangObjectNull = (item) != (null);
                if (javaLangObjectNull) {



                    item.onPrimaryClick(callbackArg_0);
                }
                break;
            case 2:
                ViewConfig item1 = this.config;

                boolean javaLangObjectNull1 = false;



                javaLangObjectNull1 = (item1) != (null);
                if (javaLangObjectNull1) {



                    item1.onSecondaryClick(callbackArg_0);
                }
                break;
            case 3:
                ViewConfig item2 = this.config;

                boolean javaLangObjectNull2 = false;



                javaLangObjectNull2 = (item2) != (null);
                if (javaLangObjectNull2) {



                    item2.onTertiaryClick(callbackArg_0);
                }
                break;
        }
    }
}
