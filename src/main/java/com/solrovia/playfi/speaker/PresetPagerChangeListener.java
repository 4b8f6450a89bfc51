/*
 * Keeps the start panel's list/card toggle in step with the preset pager. Page changes choose
 * which preference key, for the recent page or the preset page, viewTypeKey names, and they show
 * or hide the toggle. When scrolling starts or stops, the value stored under that key sets
 * startPanel.cardMode and the toggle icon. Page 0 hides the toggle and makes the bottom sheet
 * hideable.
 */
package com.solrovia.playfi.speaker;

import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;

class PresetPagerChangeListener implements ViewPager.OnPageChangeListener {
    final StartPanelController startPanel;
    final ImageView toggleView;

    PresetPagerChangeListener(final StartPanelController startPanel, ImageView toggleView) {
        this.startPanel = startPanel;
        this.toggleView = toggleView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fires repeatedly during a swipe with the leftmost visible page; positions above 2 change
        // nothing.
        if(position == 0){
            startPanel.bottomSheet.setHideable(true);
        } else if(position == 1) {
            startPanel.viewTypeKey = "com.solrovia.playfi.preset.ui.RecentFragment.current_view_type_key";
        } else if(position == 2) {
            startPanel.viewTypeKey = "com.solrovia.playfi.preset.ui.PresetFragment.current_view_type_key";
        }
    }

    @Override
    public void onPageSelected(int position) {
        if(position == 0){
            toggleView.setVisibility(View.GONE);
        } else if(position == 1) {
            startPanel.viewTypeKey = "com.solrovia.playfi.preset.ui.RecentFragment.current_view_type_key";
            toggleView.setVisibility(View.VISIBLE);
        } else if(position == 2) {
            startPanel.viewTypeKey = "com.solrovia.playfi.preset.ui.PresetFragment.current_view_type_key";
            toggleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Settling is skipped, so the key is read when a drag begins and again when the pager
        // comes to rest.
        if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_IDLE) {
            // Stored true gives cardMode false and the cards icon, the same result as the initial
            // setup in StartPanelController.setupPager.
            boolean cardMode = AppSession.getInstance().getBooleanPreference(startPanel.viewTypeKey, true);
            startPanel.cardMode = !cardMode;
            if (cardMode){
                toggleView.setImageDrawable(ContextCompat.getDrawable(startPanel.context, R.drawable.bottom_sheet_view_cards));
            } else {
                toggleView.setImageDrawable(ContextCompat.getDrawable(startPanel.context, R.drawable.bottom_sheet_view_list));
            }
        }
    }
}
