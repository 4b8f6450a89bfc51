/*
 * Shows a row of tabs, one per ViewPager page, inside a horizontal scroll view that has a single
 * SlidingTabStrip child. setViewPager installs TabPageListener on the pager and builds the tab
 * views from the adapter's titles. Page scroll events then move the strip's indicator, mark the
 * settled tab as selected and scroll the row to keep it in view, and they are forwarded to an
 * optional listener. A tab click selects its page, and clicking the tab of the page already shown
 * also reports a reselection.
 */
package com.solrovia.playfi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Supplies the indicator and divider colour per tab position; it is passed straight to the
     * strip.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
        int getDividerColor(int position);
    }

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    /**
     * Its children are the tab views in adapter order, so a child index equals a page position.
     */
    private final SlidingTabStrip tabStrip;
    /**
     * This is 24dp in pixels; at density 2.0 it is 48 px. It is subtracted from the scroll target
     * so that the selected tab does not sit flush with the left edge.
     */
    private final int tabStripOffset;
    /**
     * Receives forwarded pager events, because setViewPager gives the pager's own listener slot to
     * TabPageListener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabReselectedListener tabReselectedListener;
    private ViewPager viewPager;
    /**
     * When zero, populateTabStrip creates default text views instead of inflating a layout.
     */
    private int tabViewResId;
    private int tabTextViewId;
    /**
     * Holds the tab currently marked selected, so that scrollToTab can clear it when another tab
     * settles.
     */
    private View selectedTab = null;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public PagerAdapter getAdapter() {
        return this.viewPager != null ? this.viewPager.getAdapter() : null;
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);

        tabStripOffset = (int) (24 * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (this.viewPager != null) {
            // Scrolling with offset 0 also marks the current page's tab as selected once the view
            // is attached.
            scrollToTab(this.viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Set the currently selected page position accounting for varying count of pages found in the tab strip.
     * @param position Current selected position.
     */
    public void setCurrentItem(int position) {
        if (this.viewPager == null) {
            return;
        }

        PagerAdapter adapter =  this.viewPager.getAdapter();
        // A position at or beyond the page count is ignored; a negative position is passed on to
        // the ViewPager.
        if (adapter != null && adapter.getCount() > position) {
            this.viewPager.setCurrentItem(position);
        }
    }


    /**
     * Set the {@link TabColorizer} to be used when colorizing the tabs.
     *
     * @param tabColorizer the colorizer to use.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomColorizer(tabColorizer);
    }

    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }

    /**
     * Set this separately instead of calling setOnPageChangeListener on the pager, because
     * setViewPager replaces the pager's listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        tabReselectedListener = listener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setTabStripVisibility(int visibility) {
        tabStrip.setVisibility(visibility);
    }

    /**
     * Old tabs are removed first, so calling this again rebuilds the row without duplicates. The
     * pager must already have an adapter, because populateTabStrip reads its count.
     */
    public void setViewPager(ViewPager viewPager) {
        this.tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new TabPageListener());
            populateTabStrip();
        }
    }

    /**
     * Clears the selected tab
     */
    private void clearSelection() {
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
    }

    /**
     * Is the current screen considered large or wider
     * @param context    app or activity context
     * @return true if current screen is considered large or more
     */
    public boolean isLargeScreen(Context context) {
        // Only the size bits are masked out: LARGE and XLARGE give true, while SMALL, NORMAL and
        // undefined give false.
        int screenLayout = context.getResources().getConfiguration().screenLayout;

        boolean isXLarge = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean isLarge = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

        return isXLarge || isLarge;
    }

    /**
     * Each child is cast to TextView and only its text is replaced, so this fits default tab views
     * and assumes the page count still matches the number of tabs.
     */
    public void updateTabTitles() {
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = (TextView)tabStrip.getChildAt(i);
            tab.setText(adapter.getPageTitle(i));
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = this.viewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();

        int count = adapter.getCount();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            if (this.tabViewResId != 0) {
                // Inflate from a resource
                tabView = LayoutInflater.from(getContext()).inflate(this.tabViewResId, this.tabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(this.tabTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // If the layout has no view with tabTextViewId, the inflated root itself is used as
            // the title when it is a TextView.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            tabTitleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);

            // if there are 3 or fewer tabs and the screen is small, fill the layout
            if (count <= 3 && !isLargeScreen(getContext())) {
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1.0f);
                tabView.setLayoutParams(layoutParams);
            }

            this.tabStrip.addView(tabView);
        }
    }

    /**
     * Takes effect only for tab strips built afterwards, so call it before setViewPager.
     */
    public void setTabViewResources(int resId, int textViewId) {
        this.tabViewResId = resId;
        this.tabTextViewId = textViewId;
    }

    @SuppressLint("NewApi")
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);

        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);

        textView.setAllCaps(true);

        TypedValue padding = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.actionBarItemBackground, padding, true);
        // Applied after the selectableItemBackground resource, so this background is the one that
        // remains.
        textView.setBackgroundResource(padding.resourceId);

        // At density 3.0, 16dp becomes 48 px of padding on every side.
        int paddingValue = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);

        return textView;
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = this.tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = this.tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Selection changes only when the offset is 0, which means the page has settled. The
            // new tab is marked before clearSelection runs, and clearSelection still refers to the
            // old tab at that point.
            if (positionOffset == 0 && selectedChild != selectedTab) {
                selectedChild.setSelected(true);
                clearSelection();
                selectedTab = selectedChild;
            }

            // Example: a tab at left 300 with offset 0 and tabStripOffset 48 scrolls to 252. The
            // first tab at rest scrolls to its own left edge with no margin.
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child or are mid-scroll, make sure we obey the offset
                targetScrollX -= tabStripOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    private class TabPageListener implements ViewPager.OnPageChangeListener {

        /**
         * Holds the last state reported by the pager; onPageSelected uses it to decide whether it
         * must update the strip itself.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // This is the fraction of the swipe times the tab's width; for example, 0.5 of a 200
            // px tab adds 100 px, so the row follows the finger.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only when the pager is idle, as with a selection that does not scroll, are the strip
            // and scroll updated here; during a drag or settle, onPageScrolled already tracks
            // them.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The page is read before setCurrentItem, so the check below can tell that the clicked
            // tab was already the current page.
            int currentItem = viewPager.getCurrentItem();
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                // Tabs are matched by identity against the strip's children, and the child index
                // becomes the page index.
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);

                    if (currentItem == i && tabReselectedListener != null)
                    {
                        tabReselectedListener.onTabReselected(i);
                    }

                    return;
                }
            }
        }
    }
}
