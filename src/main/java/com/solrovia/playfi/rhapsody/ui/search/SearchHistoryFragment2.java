/*
 * Hosts the artist, album and track history pages in a pager, without a tab layout. selectedTab
 * holds the current page: it is written by SearchHistoryPageChangeListener and by selectTab, and
 * read as the initial page and as the target for title changes. clearHistory tells each page that
 * implements Refreshable to reload.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseTabPagerFragment;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TitleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchHistoryFragment2 extends BaseTabPagerFragment implements TitleListener, TabSelectListener {
    /**
     * Current page index, 0 by default. It is package-private so the page change listener can
     * write it directly.
     */
    int selectedTab;

    /* =========== Interface =========== */
    public void clearHistory() {
        final FragmentPagerAdapter adapter = (FragmentPagerAdapter) getPagerAdapter();
        // Pages are refreshed only once the adapter reports at least three pages; pages not found
        // by their tag are skipped.
        if (adapter != null && adapter.getCount() >= SUPPORTED_PAGE_NUMBER) { //NOSONAR
            for (int pageNumber = 0; pageNumber < adapter.getCount(); pageNumber++) { //NOSONAR
                Fragment fragment = getChildFragmentManager().findFragmentByTag(getPageTag(pageNumber));
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }
            }
        }
    }

    @Override
    public void selectTab(int tabNumber) {
        // The index is only stored here; it takes effect through getInitialPage and the next title
        // change.
        selectedTab = tabNumber;
    }

    @Override
    protected int getInitialPage() {
        return selectedTab;
    }

    /* =========== External =========== */
    @Override
    public void onTitleChanged(String newTitle) {
        final FragmentPagerAdapter adapter = (FragmentPagerAdapter) getPagerAdapter();
        if (adapter != null) {
            // Only the selected page gets the new title, unlike the results pager, which passes it
            // to every page.
            Fragment fragment = getChildFragmentManager().findFragmentByTag(getPageTag(selectedTab));
            if (fragment instanceof TitleListener) {
                ((TitleListener) fragment).onTitleChanged(newTitle);
            }
        }
    }

    /* =========== Internal =========== */
    @Override
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return new SearchHistoryPageChangeListener(this);
    }

    @Override
    protected List<FragmentTag> getPageItems() {
        List<FragmentTag> pages = new ArrayList<>();
        // These pages get no arguments, and their positions 0, 1 and 2 equal their getCategory
        // values.
        Fragment fragment = new SearchArtistsHistoryFragment();
        FragmentTag ft = new FragmentTag(fragment, getResources().getString(R.string.Rhapsody_Artists).toUpperCase(Locale.getDefault()));
        pages.add(0, ft);

        fragment = new SearchAlbumsHistoryFragment();
        ft = new FragmentTag(fragment, getResources().getString(R.string.Rhapsody_Albums).toUpperCase(Locale.getDefault()));
        pages.add(1, ft);

        fragment = new SearchTracksHistoryFragment();
        ft = new FragmentTag(fragment, getResources().getString(R.string.Rhapsody_Tracks).toUpperCase(Locale.getDefault()));
        pages.add(2, ft);
        return pages;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Rhapsody;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected boolean isTabLayoutEnabled() {
        return false;
    }

    private static String getPageTag(int position) {
        // Same tag pattern as the results pager; a page is found only if it was added under this
        // tag.
        return "android:switcher:2131362820:" + position;
    }

    /* =========== Help Methods =========== */
    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    /* =========== Constants =========== */
    private static final String LOG_TAG = "RhapsodySearchHistoryFragment";
    private static final int SUPPORTED_PAGE_NUMBER = 3;
}
