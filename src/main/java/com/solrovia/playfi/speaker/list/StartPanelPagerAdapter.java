package com.solrovia.playfi.speaker.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solrovia.playfi.preset.ui.PresetFragment;
import com.solrovia.playfi.preset.ui.RecentFragment;
import com.solrovia.playfi.speaker.ZoneFragment;

/**
 * Pages of the start panel: the speaker picker, then recents, then presets. The order matches
 * PresetPagerChangeListener, which hides the list/grid toggle on page 0.
 */
public class StartPanelPagerAdapter extends FragmentPagerAdapter {

    public StartPanelPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ZoneFragment();
            case 1:
                return new RecentFragment();
            default:
                return new PresetFragment();
        }
    }
}
