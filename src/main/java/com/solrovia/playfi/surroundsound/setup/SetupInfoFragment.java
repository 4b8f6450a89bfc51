/*
 * Abstract fragment that shows a data-bound info screen for surround setup, filled from resource
 * ids and flags that subclasses supply through the abstract and overridable hooks. onAttach stores
 * a local broadcast manager for subclasses. onCreateView first builds a themed context and then
 * uses it for the header drawable, back arrow and action bar background, so those calls depend on
 * that order. When the host is an AppCompatActivity, the same method also sets the support action
 * bar. ViewConfig carries the resolved values to the layout binding and sends its three click
 * callbacks back to the subclass hooks.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.databinding.DataBindingBase;
import com.solrovia.playfi.surroundsound.SurroundSettings;
import com.solrovia.playfi.widget.ActionBarFragment;

/**
 * Setup info screen for the surround sound setup.
 *
 */
public abstract class SetupInfoFragment extends ActionBarFragment {

    /**
     * Assigned in onAttach, so getBroadcastManager returns null until the fragment is attached.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    /**
     * Assigned at the start of onCreateView; getThemedContext returns null before that.
     */
    private Context themedContext;

    protected abstract int getActionButtonTextRes();

    protected abstract int getTitleRes();

    protected abstract int getIconRes();

    protected abstract int getIconTintRes();

    protected abstract int getActionBarTitleRes();

    protected abstract boolean hasButtonRow();

    protected abstract void onActionButtonClick(View button);

    /**
     * Default does nothing; it is reached only through ViewConfig.onSecondaryClick.
     */
    protected void onPrimaryButtonClick(View button) {
    }

    /**
     * Default does nothing; it is reached only through ViewConfig.onTertiaryClick.
     */
    protected void onSecondaryButtonClick(View button) {
    }

    protected int getThemeRes() {
        return R.style.Theme_RearChannel;
    }

    protected boolean shouldShowBackButton() {
        return true;
    }

    /**
     * The empty-string resource is the default label for screens that define no extra buttons.
     */
    protected int getSecondaryButtonTextRes() {
        return R.string.Empty_String;
    }

    protected int getPrimaryButtonTextRes() {
        return R.string.Empty_String;
    }

    /**
     * Relies on themedContext, so it is valid only after onCreateView has created the wrapper.
     */
    private Drawable createHeaderDrawable() {
        return SurroundSettings.createLayerDrawable(themedContext, getIconRes(), getIconTintRes(), false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // This must run first because createHeaderDrawable, called while building the ViewConfig
        // below, reads themedContext.
        themedContext = new ContextThemeWrapper(layoutInflater.getContext(), getThemeRes());
        LayoutInflater themedInflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent and without attaching, so the root returned below is handed to
        // the fragment system, which attaches it.
        DataBindingBase binding = (DataBindingBase) DataBindingUtil.inflate(themedInflater,
                R.layout.rearchannel_surround_setup_info_layout, null, false);

        // Every hook is read once here, so later changes in hook results do not reach an existing
        // view.
        binding.setConfig(new ViewConfig(getTitleRes(), createHeaderDrawable(), getActionButtonTextRes(), getPrimaryButtonTextRes(), getSecondaryButtonTextRes(), hasButtonRow()));

        FragmentActivity activity = getActivity();
        // For any other host activity type, all action bar setup below is skipped.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = (AppCompatActivity) activity;

            ActionBar supportActionBar = compatActivity.getSupportActionBar();
            supportActionBar.setTitle(getActionBarTitleRes());
            boolean showBackButton = shouldShowBackButton();
            supportActionBar.setDisplayHomeAsUpEnabled(showBackButton);
            if (showBackButton) {
                Drawable backArrow = getBackArrowIcon();
                supportActionBar.setHomeAsUpIndicator(backArrow);
            }

            // The default icon is a transparent drawable, so by default no visible icon is shown
            // next to the title.
            supportActionBar.setIcon(getActionBarBackground());

            // Override the text color of the action bar title if needed.
            if (getActionBarTextColor() != -1) {
                // The title is rewrapped as a span covering the whole text, so the color reaches
                // every character; a 14-character title gets a span from 0 to 14.
                Spannable abTitle = new SpannableString(supportActionBar.getTitle());
                abTitle.setSpan(new ForegroundColorSpan(getResources().getColor(getActionBarTextColor())),
                        0, abTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                supportActionBar.setTitle(abTitle);
            }
            if (hasActionBarSeparator()) {
                supportActionBar.setBackgroundDrawable(createActionBarBackground());
            }
        }

        return binding.getRoot();
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // Obtained from the attach context so subclasses can send broadcasts through
        // getBroadcastManager.
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(c);
    }

    protected Drawable getActionBarBackground() {
        return new ColorDrawable(ContextCompat.getColor(getThemedContext(), android.R.color.transparent));
    }

    protected final Context getThemedContext() {
        return themedContext;
    }

    protected Drawable getBackArrowIcon() {
        Drawable combinedDrawable = AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.modular_icon_surround_sound);
        // mutate lets the tint apply to this instance only, not to other drawables loaded from the
        // same resource.
        Drawable compatDrawable = DrawableCompat.wrap(combinedDrawable.mutate());
        int menuColor = ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color);
        DrawableCompat.setTint(compatDrawable, menuColor);
        return compatDrawable;
    }

    protected final androidx.localbroadcastmanager.content.LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    /**
     * As an inner class, each instance holds the enclosing fragment, so its click methods can call
     * that fragment's hooks. The private constructor leaves onCreateView as the only place that
     * builds it.
     */
    public final class ViewConfig {
        public final int titleRes;
        public final Drawable icon;
        public final int actionButtonTextRes;
        public final int primaryButtonTextRes;
        public final int secondaryButtonTextRes;
        public final boolean showButtonRow;

        private ViewConfig(int titleRes, Drawable icon, int actionButtonTextRes, int primaryButtonTextRes, int secondaryButtonTextRes, boolean showButtonRow) {
            this.titleRes = titleRes;
            this.icon = icon;
            this.actionButtonTextRes = actionButtonTextRes;
            this.primaryButtonTextRes = primaryButtonTextRes;
            this.secondaryButtonTextRes = secondaryButtonTextRes;
            this.showButtonRow = showButtonRow;
        }

        /**
         * Primary maps to onActionButtonClick, secondary to onPrimaryButtonClick, tertiary to onSecondaryButtonClick.
         */
        public void onPrimaryClick(View button) {
            onActionButtonClick(button);
        }

        public void onSecondaryClick(View button) {
            onPrimaryButtonClick(button);
        }

        public void onTertiaryClick(View button) {
            onSecondaryButtonClick(button);
        }

    }
}
