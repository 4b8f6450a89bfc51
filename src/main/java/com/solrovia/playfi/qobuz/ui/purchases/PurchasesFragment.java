/*
 * Builds a two-tab Qobuz purchases screen on BaseTabPagerFragment, with an albums page and a
 * tracks page, under the Purchases title and the Qobuz theme.
 */
package com.solrovia.playfi.qobuz.ui.purchases;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseTabPagerFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PurchasesFragment extends BaseTabPagerFragment {

    @Override
    protected String getLogTag() {
        return "QobuzPurchasesFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment for options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    protected List<FragmentTag> getPageItems() {
        List<FragmentTag> pageItems = new ArrayList<>();

        // Albums is inserted at index 0 and Tracks at index 1, so the tab order follows these
        // indices; both labels are upper-cased in the device's default locale.
        pageItems.add(0, new FragmentTag(new PurchasesAlbumsFragment(),
                getString(R.string.Albums).toUpperCase(Locale.getDefault())));

        pageItems.add(1, new FragmentTag(new PurchasesTracksFragment(),
                getString(R.string.Tracks).toUpperCase(Locale.getDefault())));

        return pageItems;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Purchases;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }
}
