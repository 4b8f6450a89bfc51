/*
 * Hosts the artist, album and track result pages in a pager, without a tab layout. Each page
 * receives the same arguments bundle, which carries the query and a tab index. search() and
 * onTitleChanged pass the call on to each page they find by its pager tag. The starting page is
 * the value RhapsodySingleton stores through setPageSize: onCreate sets it from the tab index
 * argument, and SearchTabPageChangeListener overwrites it on each page change.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.widget.BaseTabPagerFragment;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TitleListener;
import com.solrovia.playfi.widget.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PredictiveSearchResultsFragment extends BaseTabPagerFragment implements TitleListener {

    /* =========== External =========== */
    @Override
    public void onTitleChanged(String newTitle) {
        final TabPagerAdapter adapter = (TabPagerAdapter) getPagerAdapter();
        // Calls are passed on only once the adapter reports at least three pages. A page whose
        // fragment cannot be found by its tag is skipped.
        if (adapter != null && adapter.getCount() >= SUPPORTED_PAGE_NUMBER) { //NOSONAR
            for (int pageNumber = 0; pageNumber < adapter.getCount(); pageNumber++) { //NOSONAR
                Fragment fragment = getChildFragmentManager().findFragmentByTag(getPageTag(pageNumber));
                if (fragment instanceof TitleListener) {
                    ((TitleListener) fragment).onTitleChanged(newTitle);
                }
            }
        }
    }

    public void search(String query) {
        // An empty query does nothing; a null query throws.
        if (query.length() > 0) {
            final TabPagerAdapter adapter = (TabPagerAdapter) getPagerAdapter();
            if (adapter != null && adapter.getCount() >= SUPPORTED_PAGE_NUMBER) { //NOSONAR
                for (int pageNumber = 0; pageNumber < adapter.getCount(); pageNumber++) { //NOSONAR
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(getPageTag(pageNumber));
                    if (fragment instanceof SearchListener) {
                        ((SearchListener) fragment).search(query);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation. Bundle.getInt returns 0 when no tab index was put, so in
        // that case the artists page comes first.
        if (savedInstanceState == null) {
            RhapsodySingleton.getInstance().setPageSize(getArguments().getInt("com.solrovia.playfi.rhapsody.extra.search_tab_index"));
            searchArguments = getArguments();
        }
    }

    /* =========== Internal =========== */
    private Bundle searchArguments; 

    @Override
    protected int getInitialPage() {
        // Returns the tab index stored through setPageSize, whether it came from onCreate or from
        // the last page change.
        return RhapsodySingleton.getInstance().getPageSize();  
    }

    @Override
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return new SearchTabPageChangeListener(this);
    }

    @Override
    protected List<FragmentTag> getPageItems() {
        final List<FragmentTag> pages = new ArrayList<>();

        // The pages are added in the order artists, albums, tracks, so positions 0, 1 and 2 match
        // the tab indexes used by the history pager.
        Fragment fragment = new PredictiveArtistsSearchResultsFragment();//NOSONAR
        fragment.setArguments(searchArguments);
        FragmentTag ft = new FragmentTag(fragment, getResources().getString(R.string.Rhapsody_Artists).toUpperCase(Locale.getDefault()));
        pages.add(0, ft);

        fragment = new PredictiveAlbumsSearchFragment();//NOSONAR
        fragment.setArguments(searchArguments);
        ft = new FragmentTag(fragment, getResources().getString(R.string.Rhapsody_Albums).toUpperCase(Locale.getDefault()));
        pages.add(1, ft);

        fragment = new PredictiveTracksSearchResultsFragment();//NOSONAR
        fragment.setArguments(searchArguments);
        ft = new FragmentTag(fragment, getResources().getString(R.string.Rhapsody_Tracks).toUpperCase(Locale.getDefault()));
        pages.add(2, ft);

        return pages;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Empty_Action_Bar_Title;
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
        // Builds the tag a FragmentPagerAdapter gives to the page at a position. The lookups above
        // find a page only if it was added under this exact tag.
        return "android:switcher:2131362820:" + position;
    }

    /* =========== Help Methods =========== */
    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    /* =========== Constants =========== */
    private static final String LOG_TAG = "RhapsodyPredictiveSearchResultFragment";
    /**
     * The smallest page count at which search and title changes are passed on to the pages.
     */
    private static final int SUPPORTED_PAGE_NUMBER = 3; 
}
