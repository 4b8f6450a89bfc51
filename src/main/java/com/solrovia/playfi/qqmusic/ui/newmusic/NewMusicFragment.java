/*
 * Hosts the new-music screen as a three-tab pager of Chinese, Japanese/Korean and
 * European/American track lists. The title, theme and search menu come through its base class. It
 * listens to its own page changes and keeps the selected tab index in QQMusicManager, which
 * getInitialPage reads back.
 */
package com.solrovia.playfi.qqmusic.ui.newmusic;

import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.qqmusic.ui.QQMusicManager;
import com.solrovia.playfi.qqmusic.ui.search.SearchFragmentBase;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 'New Music' fragment.
 *
 */
public class NewMusicFragment extends SearchFragmentBase implements ViewPager.OnPageChangeListener {

    @Override
    protected int getTitleResId() {
        return R.string.QQMusic_NewMusic;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    public String getLogTag() {
        return "QQMusicNewMusicFragment";
    }

    @Override
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return this;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getInitialPage() {
        // The tab index is kept in the manager's account-name string. With none stored, tab 0
        // opens; a stored "2" opens the European/American tab.
        return QQMusicManager.getInstance().getAccountName() != null ? Integer.valueOf(QQMusicManager.getInstance().getAccountName()) : 0;
    }

    @Override
    public void onPageScrolled(final int i, final float v, final int i1) {
        // Do Nothing
    }

    @Override
    public void onPageSelected(final int i) {
        // Saves the index as a decimal string so getInitialPage can parse it back.
        QQMusicManager.getInstance().setAccountName(String.valueOf(i));

    }

    @Override
    public void onPageScrollStateChanged(final int i) {
        // Do Nothing
    }

    @Override
    protected List<FragmentTag> getPageItems() {
        final List<FragmentTag> pageItems = new ArrayList<>();
        // Tabs must stay at positions 0, 1 and 2 in this order, because the saved index refers to
        // them. Labels are upper-cased in the device locale.
        pageItems.add(0, new FragmentTag(new ChineseNewMusicFragment(), getContext().getString(R.string.QQMusic_Chinese).toUpperCase(Locale.getDefault())));
        pageItems.add(1, new FragmentTag(new JapaneseKoreanNewMusicFragment(), getContext().getString(R.string.QQMusic_Japanese_Korean).toUpperCase(Locale.getDefault())));
        pageItems.add(2, new FragmentTag(new EuropeanAmericanNewMusicFragment(), getContext().getString(R.string.QQMusic_European_American).toUpperCase(Locale.getDefault())));
        return pageItems;
    }

}
