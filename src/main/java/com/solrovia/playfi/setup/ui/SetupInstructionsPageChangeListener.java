/*
 * Keeps SetupInstructionsActivity's pager controls in step with the selected page. It records the
 * page in the activity, checks that page's radio button, and hides the previous arrow on the first
 * page and the next arrow on the last.
 */
package com.solrovia.playfi.setup.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

class SetupInstructionsPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final SetupInstructionsActivity activity;

    final RadioGroup radioGroup;

    final ImageView previousButton;

    final ImageView nextButton;

    SetupInstructionsPageChangeListener(SetupInstructionsActivity activity, RadioGroup radioGroup, ImageView previousButton, ImageView nextButton) {
        this.activity = activity;
        this.radioGroup = radioGroup;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentPage = position;
        int buttonId = activity.illustrations.get(position).getRadioButtonId();
        // Index 4 counts as the last page here, so the next arrow hides only on the fifth page.
        boolean isLastPage = position == 4;
        boolean isFirstPage = position == 0;
        radioGroup.check(buttonId);
        previousButton.setVisibility(isFirstPage ? View
                .INVISIBLE : View.VISIBLE);

        nextButton.setVisibility(isLastPage ? View.INVISIBLE : View.VISIBLE);
    }
}
