/*
 * Builds a ViewPager with a SlidingTabLayout strip under a subclass-chosen theme. onCreateView
 * wraps the inflater's context in that theme, optionally sets up the action bar, creates the pager
 * adapter, checks the off-screen limit and styles the tabs from theme attributes.
 * onActivityCreated then moves to the subclass's initial page. Until onCreateView has run, the
 * public helpers do nothing or return null and getThemeContext returns null.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.SlidingTabLayout;
import com.solrovia.playfi.widget.adapter.TabPagerAdapter;

public abstract class BaseSlidingTabFragment extends Fragment {
    /**
     * Evaluated during construction, before subclass field initializers run, so a getLogTag that
     * reads its own fields sees default values.
     */
    public final String logTag = getLogTag();

    private Context themeContext;
    /**
     * Package-private so SlidingTabColorizer can read it; set in onCreateView together with
     * dividerColor.
     */
    int indicatorColor;
    int dividerColor;
    private SlidingTabLayout tabLayout;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so tabLayout is already set here.
        int currentItem = getInitialPage();
        androidx.viewpager.widget.PagerAdapter adapter = tabLayout.getAdapter();
        int pageCount = (adapter != null) ? adapter.getCount() : 0;

        // -1, the default, leaves the pager on the page it starts on.
        if (currentItem == -1) {
            return;
        }
        // Example: with 3 pages, an initial page of 5 throws here.
        if (currentItem > pageCount) {
            throw new IllegalStateException(logTag + " currentItem [" + currentItem + "] is " +
                    "greater than the page count [" + pageCount + "]");
        }

        setCurrentPage(currentItem);
    }

    protected Drawable getTabBackground() {
        // Used in onCreateView as the action bar icon, so the icon slot shows nothing.
        return new ColorDrawable(androidx.core.content.ContextCompat.getColor(getThemeContext(), android.R.color.transparent));
    }

    public void setCurrentPage(int page) {
        if (tabLayout != null) {
            tabLayout.setCurrentItem(page);
        }
    }

    public androidx.viewpager.widget.PagerAdapter getPagerAdapter() {
        if (tabLayout != null) {
            return tabLayout.getAdapter();
        }

        return null;
    }

    protected final Context getThemeContext() {
        return themeContext;
    }

    protected Drawable getHomeIndicatorDrawable() {
        // Needs the theme context from onCreateView; the array is recycled after reading, and the
        // drawable taken from it stays usable.
        TypedArray array = getThemeContext().obtainStyledAttributes(new int[] { R.attr.homeAsUpIndicator });
        Drawable drawable = array.getDrawable(0);

        array.recycle();

        return drawable;
    }

    public void refreshTabs() {
        if (tabLayout != null) {
            tabLayout.updateTabTitles();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All later theme lookups and the inflater below use this wrapper, so the subclass theme
        // applies to the tab layout without changing the activity's theme.
        themeContext = new ContextThemeWrapper(inflater.getContext(), getThemeResId());

        LayoutInflater localInflater = (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FragmentActivity activity = getActivity();
        View root;

        // The action bar is changed only in an AppCompatActivity with the tab layout enabled;
        // otherwise it is left as it was.
        if (activity instanceof AppCompatActivity && isTabLayoutEnabled()) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

            // A title id of -1 switches to getTitle, which defaults to null.
            if (getTitleResId() == -1) {
                actionBar.setTitle(getTitle());
            } else {
                actionBar.setTitle(getTitleResId());
            }

            boolean homeEnabled = isHomeAsUpEnabled();
            actionBar.setDisplayHomeAsUpEnabled(homeEnabled);
            if (homeEnabled) {
                actionBar.setHomeAsUpIndicator(getHomeIndicatorDrawable());
            }

            Drawable tabBackground = getTabBackground();
            actionBar.setIcon(tabBackground);
        }

        root = localInflater.inflate(R.layout.generic_sliding_tab_layout, container, false);

        ViewPager viewPager = (ViewPager) root.findViewById(R.id.viewpager);
        androidx.viewpager.widget.PagerAdapter adapter = createPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        int pageCount = adapter.getCount();
        int pageLimit = getOffscreenPageLimit();

        // Example: with 4 pages a limit of 5 throws, while 4 or less is accepted.
        if (pageLimit > pageCount) {
            throw new IllegalStateException(logTag + " OffScreenLimit [" + pageLimit + "] is " +
                    "greater than the page count");
        }

        viewPager.setOffscreenPageLimit(pageLimit);

        tabLayout = (SlidingTabLayout) root.findViewById(R.id.sliding_tabs);
        tabLayout.setTabViewResources(R.layout.generic_sliding_tab_item, android.R.id.text1);
        tabLayout.setViewPager(viewPager);

        // Tabs are hidden only with exactly one page when the subclass opts out of single-page
        // tabs; zero or several pages show them.
        int tabVisibility = (pageCount == 1) && !shouldShowTabsWithSinglePage() ? View.GONE : View.VISIBLE;
        tabLayout.setVisibility(tabVisibility);

        TypedValue typedValue = new TypedValue();
        int[] attrArray = new int[] { android.R.attr.background };
        // tab_primary_style names a style, and the background is read from that style, with 0 when
        // it has none.
        themeContext.getTheme().resolveAttribute(R.attr.tab_primary_style, typedValue, true);
        TypedArray backgroundArray = themeContext.obtainStyledAttributes(typedValue.resourceId, attrArray);
        tabLayout.setBackgroundResource(backgroundArray.getResourceId(0, 0));
        backgroundArray.recycle();

        TypedValue colorValue = new TypedValue();
        // colorValue is reused: the second lookup overwrites it after indicatorColor has taken the
        // first result.
        themeContext.getTheme().resolveAttribute(R.attr.tab_primary_indicator_color, colorValue,
                true);
        indicatorColor = androidx.core.content.ContextCompat.getColor(themeContext, colorValue.resourceId);
        themeContext.getTheme().resolveAttribute(R.attr.tab_primary_divider_color, colorValue,
                true);
        dividerColor = androidx.core.content.ContextCompat.getColor(themeContext, colorValue.resourceId);

        tabLayout.setCustomTabColorizer(new SlidingTabColorizer(this));
        // Both listeners default to null unless a subclass supplies one.
        tabLayout.setOnPageChangeListener(getPageChangeListener());

        tabLayout.setOnTabReselectedListener(getTabReselectedListener());

        return root;
    }

    public void updateTabTitle(int pos, String title) {
        // Null or empty titles are ignored, so this method never blanks a tab.
        if (TextUtils.isEmpty(title)) {
            return;
        }

        // The cast needs the pager adapter to be a TabPagerAdapter, as BaseTabPagerFragment
        // supplies; refreshTabs then redraws the titles.
        TabPagerAdapter adapter = (TabPagerAdapter) getPagerAdapter();
        if (adapter != null) {
            adapter.setItemTitle(pos, title);
            refreshTabs();
        }

    }

    protected abstract androidx.fragment.app.FragmentPagerAdapter createPagerAdapter(androidx.fragment.app.FragmentManager fm);
    protected abstract int getThemeResId();
    protected abstract String getLogTag();
    protected abstract int getOffscreenPageLimit();

    protected CharSequence getTitle() {
        return null;
    }

    protected abstract int getTitleResId();

    protected int getInitialPage() {
        return -1;
    }

    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    protected boolean isTabLayoutEnabled() {
        return true;
    }

    protected boolean shouldShowTabsWithSinglePage() {
        return  true;
    }

    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return null;
    }

    protected SlidingTabLayout.OnTabReselectedListener getTabReselectedListener() {
        return null;
    }
}
