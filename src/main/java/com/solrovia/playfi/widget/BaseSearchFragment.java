/*
 * Builds a search box in the action bar's custom view once the activity exists and styles it from
 * theme attributes. Query events go to SearchQueryListener and SearchFocusListener. The text in
 * searchQuery survives recreation through the saved-state bundle and is put back into the box
 * without submitting. submitSearch hands a query first to child fragments implementing
 * TitleListener and then to onSearchSubmitted.
 */
package com.solrovia.playfi.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;

import java.util.List;

public abstract class BaseSearchFragment extends SearchStateFragment implements SelectableItem, VersionListener {
    /**
     * Assigned only in onActivityCreated when the activity is an AppCompatActivity;
     * validateConfiguration, clearSearchFocus and setSearchQuery use it without a null check, so
     * they need that path to have run.
     */
    SearchView searchView;
    /**
     * Saved and restored under the "SearchQuery" key and written back into the box in
     * onActivityCreated.
     */
    String searchQuery;

    @Override
    public void onDetach() {
        Logger.debug(logTag, "onDetach this [" + this + "]");
        super.onDetach();

        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (searchView != null && searchView.hasFocus()) {
            searchView.clearFocus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            // The title is emptied because the custom search view takes the action bar's place.
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            Drawable iconDrawable = getActionBarIcon();
            if (iconDrawable != null) {
                actionBar.setIcon(iconDrawable);
            }
            Drawable indicatorDrawable = getHomeIndicator();
            if (indicatorDrawable != null) {
                actionBar.setHomeAsUpIndicator(indicatorDrawable);
            }
            // Custom display must be on for the custom view set next to appear.
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.generic_searchview_layout);

            View view = actionBar.getCustomView();
            searchView = (SearchView) view.findViewById(R.id.generic_search_query);

            // Opens the view as if expanded from a menu item, so the text field shows instead of
            // only the search icon.
            searchView.onActionViewExpanded();
            searchView.setIconifiedByDefault(true);

            View searchPlate = searchView.findViewById(R.id.search_plate);
            // Each themed attribute is optional: resolveThemeAttrResource gives -1 when the theme
            // lacks it, and the matching view keeps its default look.
            int imageStyle = resolveThemeAttrResource(R.attr.search_text_background_image_style, activity);
            if (imageStyle != -1) {
                searchPlate.setBackgroundResource(imageStyle);
            }

            ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
            int closeImageStyle = resolveThemeAttrResource(R.attr.search_text_close_image_style, activity);
            if (closeImageStyle != -1) {
                closeButton.setImageResource(closeImageStyle);
            }

            AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
            searchTextView.setFilters(AppSession.getInstance().getPasswordFilters());
            // A threshold of 1 lets the autocomplete list appear after a single typed character.
            searchTextView.setThreshold(1);

            int textStyle = resolveThemeAttrResource(R.attr.search_text_color, activity);
            if (textStyle != -1) {
                searchTextView.setTextColor(getResources().getColor(textStyle));
            }

            int textHintStyle = resolveThemeAttrResource(R.attr.search_hint_text_color, activity);
            if (textHintStyle != -1) {
                searchTextView.setHintTextColor(getResources().getColor(textHintStyle));
            }

            int hintIconStyle = resolveThemeAttrResource(R.attr.search_hint_icon_image_style, activity);
            if (hintIconStyle != -1) {
                // With a hint icon attribute, the icon is drawn in front of the hint text;
                // otherwise the plain hint is used.
                CharSequence searchHint = buildHintWithIcon(getSearchHint(), searchTextView, hintIconStyle);
                searchView.setQueryHint(searchHint);
            } else {
                searchView.setQueryHint(getSearchHint());
            }

            // Restore a previous query without submitting it.
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(searchQuery)) {
                // Done before the listeners are attached below, so the restored text is not
                // reported to SearchQueryListener as a change.
                searchView.setQuery(searchQuery, false);
            }

            searchView.setOnQueryTextListener(new SearchQueryListener(this));
            searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
            // Expanding and focusing come last, after all styling and wiring.
            searchView.setIconified(false);
            searchView.requestFocus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate this [" + this + "]");

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Saved state exists only after recreation; on a fresh start searchQuery stays null
            // and nothing is restored.
            searchQuery = savedInstanceState.getString("SearchQuery");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.debug(logTag, "onSaveInstanceState this [" + this + "]");

        super.onSaveInstanceState(outState);

        outState.putString("SearchQuery", searchQuery);
    }

    @Override
    public final boolean isSelectable() {
        return true;
    }

    protected final void validateConfiguration() {
        // Only a focused view gets the delayed ClearFocusRunnable; otherwise nothing is posted.
        if (searchView.hasFocus()) {
            // Clear the focus after a short delay.
            searchView.postDelayed(new ClearFocusRunnable(this), 100L);
        }
    }

    protected final void clearSearchFocus() {
        searchView.clearFocus();
    }

    protected String getSearchHint() {
        return getResources().getString(R.string.Search);
    }

    @Override
    public final void submitSearch(String query) {
        // Pass the text on to child fragments that listen for it.
        List<Fragment> fragments = getFragments();
        // Every child fragment that implements TitleListener gets the text before this fragment's
        // own onSearchSubmitted hook runs.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof TitleListener) {
                    TitleListener titleListener = (TitleListener) fragment;
                    titleListener.onTitleChanged(query);
                }
            }
        }

        // Runs even when getFragments() returns null, after any children were notified.
        onSearchSubmitted(query);
    }

    protected abstract void onSearchSubmitted(String searchText);

    protected abstract void onSearchTextChanged(String searchText);

    protected Drawable getActionBarIcon() {
        return null;
    }

    protected Drawable getHomeIndicator() {
        return null;
    }

    protected abstract void onSearchCleared();

    private int resolveThemeAttrResource(int attr, Activity activity) {
        final TypedValue typedValue = new TypedValue();
        final boolean resolved = activity.getTheme().resolveAttribute(attr, typedValue, true);

        // resolveAttribute follows references (third argument true), so resourceId names the final
        // resource; -1 marks a theme without the attribute.
        return resolved ? typedValue.resourceId : -1;
    }

    private CharSequence buildHintWithIcon(CharSequence hint, TextView view, int iconId) {
        Drawable iconDrawable = getResources().getDrawable(iconId);

        final float textSize = view.getTextSize();
        // Example: a 32 px text size gives a side of 40.0, so the icon is 40 by 40 px; the cast
        // drops fractions, so 30 px text gives 37.
        final double rectSide = textSize * 1.25;
        final int iconSize = (int) rectSide;

        iconDrawable.setBounds(0, 0, iconSize, iconSize);
        final SpannableStringBuilder sb = new SpannableStringBuilder("   ");
        sb.append(hint);

        final DynamicDrawableSpan drawableSpan = new ImageSpan(iconDrawable);
        // The text is three spaces then the hint; the span covers index 1 only, so the icon
        // replaces the middle space and keeps one space on each side.
        sb.setSpan(drawableSpan, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

    protected final void setSearchQuery(String searchQuery, boolean submit) {
        // With submit true the query is also submitted through the search view's listener, as if
        // the user had pressed search.
        searchView.setQuery(searchQuery, submit);
    }
}
