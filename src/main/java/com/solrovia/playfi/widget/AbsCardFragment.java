/*
 * Builds a themed card whose text, description, button and image resources come from subclass
 * getters, and binds them through a GenericCardViewModel into a data-bound layout. The view model
 * also receives two click listeners that call back into onFirstClick and onSecondClick. When the
 * host is an AppCompatActivity and the subclass enables it, onCreateView also sets the action
 * bar's coloured title, up button, background and icon. The themed context is created first in
 * onCreateView, and every later step that needs a context, including getDefaultBackground, reads
 * it through getThemedContext.
 */
package com.solrovia.playfi.widget;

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
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.databinding.GenericTextCardBinding;
import com.solrovia.playfi.widget.image.GenericCardViewModel;

/**
 * A {@link AbsCardFragment} is used to build a simple structure that shows a few lines of text with an optional
 * action that can be taken for that line of text.
 */
public abstract class AbsCardFragment extends Fragment {

    /**
     * Null until onCreateView runs, so getThemedContext and the default getDefaultBackground must
     * not be used before then.
     */
    private Context context;

    /**
     * Created once with the fragment and handed to each new view model, so every inflated card
     * forwards clicks to this same instance.
     */
    private final View.OnClickListener firstClickListener = new OnFirstClickListener(this);
    private final View.OnClickListener secondClickListener = new OnSecondClickListener(this);

    protected abstract int getThemeResId();
    protected abstract Drawable getActionBarIcon();
    protected abstract Drawable getActionBarBackground();
    protected abstract boolean shouldSetActionBarBackground();
    protected abstract boolean isActionBarEnabled();
    /**
     * Despite the name, this flag only controls the up button and its icon; the title is set
     * either way.
     */
    protected boolean isTitleEnabled(){
        return true;
    }
    /**
     * Return -1 to take the title from getTitleText instead of a string resource.
     */
    protected abstract int getTitleResId();
    protected CharSequence getTitleText(){
        return null;
    }
    protected abstract int getPrimaryTextResId();
    protected abstract int getSecondaryTextResId();
    protected abstract int getDescriptionResId();
    protected abstract int getButtonResId();
    protected abstract int getImageResId();
    protected Drawable getDefaultBackground(){
        // Used as the action bar icon, so by default the icon slot shows nothing visible.
        return new ColorDrawable(ContextCompat.getColor(getThemedContext(), android.R.color.transparent));
    }
    protected abstract void onFirstClick(View view);
    protected abstract void onSecondClick(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through the wrapped context's inflater lets the layout pick up the subclass
        // theme rather than the activity theme.
        context = new ContextThemeWrapper(inflater.getContext(), getThemeResId());
        GenericTextCardBinding genericCardBinding = DataBindingUtil.inflate((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE), R.layout.generic_text_card_card_layout, null, false);
        // The argument order differs from the getter order above: button comes second and
        // secondary text fourth, so keep it in step with the view model's constructor.
        GenericCardViewModel viewModel = new GenericCardViewModel(getPrimaryTextResId(), getButtonResId(),
                getDescriptionResId(), getSecondaryTextResId(), getImageResId(), firstClickListener, secondClickListener);
        genericCardBinding.setViewModel(viewModel);
        FragmentActivity activity = getActivity();
        // Both conditions must hold; a plain FragmentActivity host, or a subclass returning false,
        // leaves the action bar untouched.
        if(activity instanceof AppCompatActivity && isActionBarEnabled()) {
            AppCompatActivity appCompatActivity = (AppCompatActivity)activity;
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            String title = getTitleResId() == -1 ? getTitleText() + "" : getString(getTitleResId());
            Spannable styledTitle = new SpannableString(title);
            // The colour span covers the whole title, from 0 to its length, and is inclusive at
            // both ends.
            styledTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.settings_action_bar_text_color)), 0, styledTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(styledTitle);
            boolean shouldShowTitle = isTitleEnabled();
            actionBar.setDisplayHomeAsUpEnabled(shouldShowTitle);
            if(shouldShowTitle){
                actionBar.setHomeAsUpIndicator(getActionBarIcon());
            }
            if(shouldSetActionBarBackground()){
                actionBar.setBackgroundDrawable(getActionBarBackground());
            }
            // Runs for every enabled action bar, whether or not a background was set.
            actionBar.setIcon(getDefaultBackground());
        }
        return genericCardBinding.getRoot();
    }

    protected final Context getThemedContext() {
        return context;
    }
}
