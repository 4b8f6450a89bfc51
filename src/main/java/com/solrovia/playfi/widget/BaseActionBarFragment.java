package com.solrovia.playfi.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;

/**
 * <p>
 * The <code>BaseActionBarFragment</code> is a centralized location where all other fragments should derive from.  It
 * essentially provides a baseline for all the common components of a base fragment. All derived classes will need
 * to implement {@link #getTagName}, {@link #getLayoutId3} and {@link #createContentView} which will ultimately create
 * and return a basic custom view.
 * </p>
 */
public abstract class BaseActionBarFragment extends Fragment {

    // Constants
    public final String tag = getTagName();

    // Variables
    private LocalBroadcastManager bundleManager;
    /**
     * Null until onCreateView runs, and replaced with a new wrapper every time the view is
     * created.
     */
    private Context themedContext;

    /**
     * Gets the fragments tag name. Each fragment should return a unique name unique to any other tag returned by
     * subclasses.
     *
     * @return - String fragment tag name
     */
    protected abstract String getTagName();

    /**
     * Gets the theme resource ID used to wrap the inflater's context.
     *
     * @return - Integer theme resource ID
     */
    protected abstract int getLayoutId3();

    /**
     * Create and return the content view.
     *
     * @return - Reference to the inflated fragment view post-create.
     */
    protected abstract View createContentView(Context context, ViewGroup container, Bundle savedInstanceState);

    /**
     * Create and return the proper configured {@link Drawable} the should be used as the background of the
     * {@link ActionBar} if {@link #hasActionBarBackground()} returns true.
     */
    protected Drawable createActionBarBackground() {
        // Null by default; a subclass that returns true from hasActionBarBackground should
        // override this.
        return null;
    }

    /**
     * Create and return the proper configured {@link Drawable} the should be used as the {@link ActionBar} background.
     */
    protected Drawable createActionBarBackgroundDrawable() {
        // Uses getThemedContext, so this works only once onCreateView has assigned the themed
        // context.
        return new ColorDrawable(ContextCompat.getColor(getThemedContext(), android.R.color.transparent));
    }

    /**
     * Returns the color resource id for the {@link ActionBar} title text color.
     *
     * The default is -1 which sets the color to the default title text color for the {@link ActionBar}.
     *
     * @return the color resource id.
     */
    protected int getActionBarTitleColor() {
        // -1 is a sentinel and never a resource id; any other value is resolved as a color
        // resource and spans the whole title.
        return -1;
     }

    /**
     * Used to determine the Home Button functionality when {@link #isCustomActionBar} returns true.  If true, the
     * home button state will indicate up/left navigation and the home-as-up indicator is set.  By default, this
     * function will return true.  Derived classes should override this function if up navigation should be disabled.
     *
     * @return Boolean flag for whether or not home button should display as up-navigation
     */
    protected boolean isHomeAsUpEnabled() {
        // Read only on the custom action bar path; true also triggers loading the home indicator
        // drawable.
        return true;
    }

    /**
     * If this function returns true, the title, home-as-up state, subtitle flag and background drawable of the
     * {@link ActionBar} are set from this fragment's overrides.
     *
     * @return Boolean flag indicating if a custom {@link ActionBar} should be used
     */
    protected boolean isCustomActionBar() {
        // With the default false, only the background and title color steps of updateActionBar
        // still apply.
        return false;
    }

    /**
     * This function allows the derived class to indicate if a fragment wants the drawable from
     * {@link #createActionBarBackground} set as the {@link ActionBar} background.
     *
     * @return Boolean flag indicating if an {@link ActionBar} background should be set.
     */
    protected boolean hasActionBarBackground() {
        // When true, createActionBarBackground should also be overridden, since its default is
        // null.
        return false;
    }

    /**
     * Returns a boolean flag indicating if the {@link ActionBar} subtitle is enabled.
     * @return Subtitle enabled flag.
     */
    protected boolean isActionBarSubtitleEnabled() {
        return false;
    }

    /**
     * One of the functions required for the {@link ActionBar} lifecycle.  This function is called when the
     * fragment's view is created to ensure that the proper {@link ActionBar} state is configured.
     */
    protected void updateActionBar() {
        // Store the activity in a reference.
        final FragmentActivity fragmentActivity = getActivity();

        // If the activity hosting the fragment is an instance of AppCompatActivity, there's work to be done.
        if (fragmentActivity instanceof AppCompatActivity) {
            // Start-by storing the ActionBar instance.
            final ActionBar actionBar = ((AppCompatActivity) fragmentActivity).getSupportActionBar();

            // If the fragment indicates that it's using a custom-actionbar, there's work to be done.
            if ((actionBar != null) && isCustomActionBar()) {
                // Set the cutom-actionbar title.
                actionBar.setTitle(getActionBarTitle());

                // holds whether or not home button should be displayed as up-navigation
                boolean isHomeAsUpEnabled = isHomeAsUpEnabled();

                // Store whether or not home button should be displayed as up-navigation.
                actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled);

                // Store whether or not the action bar subtitle should be displayed.
                actionBar.setDisplayShowHomeEnabled(isActionBarSubtitleEnabled());

                // If there should be up navigation enabled.
                if(isHomeAsUpEnabled) {
                    // Set the home as up indicator drawable.
                    actionBar.setHomeAsUpIndicator(getHomeAsUpIndicator());
                }

                // Create background for the custom action bar.
                actionBar.setIcon(createActionBarBackgroundDrawable());
            }

            // If there's background indication, there's work to be done.
            if ((actionBar != null) && hasActionBarBackground()) {
                // Create the desired background and store it on the actionbar.
                actionBar.setBackgroundDrawable(createActionBarBackground());
            }

            // If there is currently a title and it is not the default color.
            if(actionBar != null && getActionBarTitleColor() != -1 && actionBar.getTitle() != null){
                // Storing the current title in a builder.
                SpannableString abTitle = new SpannableString(actionBar.getTitle());

                // Set the color for the title to the color returned by the overriding class.
                abTitle.setSpan(new ForegroundColorSpan(getResources().getColor(getActionBarTitleColor())), 0, abTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                // Assign the title colored title to the actionbar.
                actionBar.setTitle(abTitle);
            }
        }
    }

    /**
     * Gets the themed context for this fragment. Derived classes should use this over any other Context acquisition
     * functions to ensure that the proper context is supplied.
     */
    public final Context getThemedContext() { return themedContext; }

    /**
     * Final so subclasses cannot skip setting bundleManager on this older attach path.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        bundleManager = LocalBroadcastManager.getInstance(activity);
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(tag, "onAttach [" + this + "]");
        super.onAttach(context);
        // Assigned on every attach, so getLocalBroadcastManager returns null until the first
        // attach.
        bundleManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Wraps the inflater's context in a {@link ContextThemeWrapper} using {@link #getLayoutId3}, configures the
     * {@link ActionBar} and delegates to {@link #createContentView}.
     *
     * @param inflater LayoutInflater passed in by Android.
     * @param container ViewGroup parent container which the Fragment contents will be inflated into.
     * @param savedInstanceState Bundle passed in by Android.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(tag, "onCreateView [" + this + "]");
        // Must come before updateActionBar, because the action bar drawables and home indicator
        // are read from this context.
        themedContext = new ContextThemeWrapper(inflater.getContext(), getLayoutId3());
        // Runs on every view creation, so the action bar state is reapplied whenever the view is
        // recreated.
        updateActionBar();
        // Subclasses receive the themed context rather than the raw inflater, so the theme from
        // getLayoutId3 applies to their views.
        return createContentView(themedContext, container, savedInstanceState);
    }

    /**
     * Returns the title set on a custom {@link ActionBar}. By default this returns null.
     *
     * @return The {@link ActionBar} title.
     */
    protected CharSequence getActionBarTitle() {
        // A subclass using a custom action bar should override this to supply a title.
        return null;
    }

    /**
     * This function gets the {@link ActionBar} home-icon from the homeAsUpIndicator attribute of the themed context.
     *
     * @return Drawable for the {@link ActionBar} home icon
     */
    protected Drawable getHomeAsUpIndicator() {
        // This array has one entry, so the drawable is read from index 0.
        int[] attrs = new int[] {R.attr.homeAsUpIndicator};
        TypedArray typedArray = getThemedContext().obtainStyledAttributes(attrs);
        // Null when the theme does not define homeAsUpIndicator.
        Drawable drawable = typedArray.getDrawable(0);
        // The array must not be used after recycle; the returned drawable stays valid.
        typedArray.recycle();
        return drawable;
    }

    /**
     * This function gets the {@link Fragment}'s local broadcast manager.
     *
     * @return {@link Fragment}'s local broadcast manager.
     */
    public final LocalBroadcastManager getLocalBroadcastManager() {
        // Null until onAttach has run.
        return bundleManager;
    }
}
