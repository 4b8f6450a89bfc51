package com.solrovia.playfi.deezer.ui.explore;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.Refreshable;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Editorial;
import com.solrovia.playfi.widget.BaseTabPagerFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <pre>
 *   Displays the List of Explore Tabs where each tab is a different editorial category. This is the main list view for the Explore window.
 *   Each tab will display the albums of that category only.
 * </pre>
 */
public class ExploreTabFragment extends BaseTabPagerFragment implements Refreshable, ViewPager.OnPageChangeListener {

    // Pages are only refreshed once the adapter holds at least this many of them.
    private static final int pageCountThreshold = DeezerFacade.getInstance().getQueueSize();

    /**
     * <pre>
     *     This gets the fragment tag of the page passed in.
     * </pre>
     * @param pageNum The page number of the fragment tag to return.
     * @return Returns the tag associated to that page.
     */
    private static String getFragmentTag(int pageNum) {
        // The tag has the form "android:switcher:" + pager id + ":" + page number. refresh() finds
        // pages by this tag, so it has to match the tag the pager gives its fragments.
        return "android:switcher:" + R.id.pager + ":" + pageNum;
    }

    @Override
    protected List<FragmentTag> getPageItems() {
        ArrayList<FragmentTag> fragmentTags = new ArrayList<>();
        List<Editorial> editorials = null;
        try {
            editorials = DeezerFacade.getInstance().getEditorials();
        } catch (Exception e) {
            // getEditorials() does not declare DeezerException; only that one is swallowed.
            if (!(e instanceof DeezerException)) {
                throw e;
            }
            //no editorials, return empty
        }
        // Editorials are still null after a caught DeezerException, which gives an empty tab list.
        if(editorials != null) {
            for (int i = 0; i < editorials.size(); i++) {
                Bundle extras = new Bundle();
                // These keys must match the ones RecommendedAlbumFragment reads back.
                extras.putString("com.solrovia.playfi.editorial_name", editorials.get(i).getEditorialTitle());
                extras.putLong("com.solrovia.playfi.editorial_id", editorials.get(i).getEditorialId());
                Fragment fragment = new RecommendedAlbumFragment();
                fragment.setArguments(extras);
                // Tab i shows editorial i. Titles are upper-cased in the device locale.
                fragmentTags.add(i, new FragmentTag(fragment, editorials.get(i).getEditorialTitle().toUpperCase(Locale.getDefault())));
            }
        }
        return fragmentTags;
    }

    @Override
    protected int getInitialPage() {
        // The pager opens on the index stored in DeezerSingleton, which b(int) updates.
        return DeezerSingleton.getInstance().getCurrentIndex();
    }

    @Override
    public void onPageSelected(int position) {
        DeezerSingleton.getInstance().setCurrentIndex(position);
    }

    @Override
    public void refresh() {
        FragmentPagerAdapter adapter = (FragmentPagerAdapter)getPagerAdapter();
        // A null adapter, or one with fewer pages than the threshold, skips the refresh
        // completely.
        if(adapter != null && adapter.getCount() >= pageCountThreshold) {
            for(int i = 0; i < adapter.getCount(); i++) {
                // A page with no fragment under its tag, or one that is not Refreshable, is
                // skipped.
                Fragment fragment = getChildFragmentManager().findFragmentByTag(getFragmentTag(i));
                if(fragment instanceof Refreshable) {
                    ((Refreshable)fragment).refresh();
                }
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.Explore;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected String getLogTag() {
        return "DeezerExploreFragment";
    }

    @Override
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        // This fragment acts as its own page change listener.
        return this;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //This is implemented from OnPageChangeListener, but does nothing
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //This is implemented from OnPageChangeListener, but does nothing
    }

}
