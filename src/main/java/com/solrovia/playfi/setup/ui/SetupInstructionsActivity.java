/*
 * Shows setup instructions as a five-page ViewPager with arrow buttons and a radio indicator
 * strip, all built from one list of SetupIllustration entries. onCreate fills that list first,
 * then derives both the pager fragments and the radio buttons from it, so their order and count
 * match. NetworkChangeViewModel monitoring restarts on every resume, and its changes go to
 * SetupInstructionsLiveDataObserver. The first controller NETWORK_HAS_CHANGED event hands off to
 * SSIDLoadingActivity through launchSsidLoading(false), which makes that screen wait ten seconds
 * before it starts monitoring.
 */
package com.solrovia.playfi.setup.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.TransitionUtils.TransitionType;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.setup.networkchange.NetworkChangeViewModel;
import com.solrovia.playfi.setup.networkchange.SetupIllustration;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity displaying the paged setup instructions to the user.
 */
public class SetupInstructionsActivity extends PlayFiAppCompatActivityWithOptions implements EventListener {

    /**
     * Every log line from this class uses this shared tag, and LOG_PREFIX tells its messages
     * apart.
     */
    private final String TAG = "com.solrovia.playfi";
    private final String LOG_PREFIX = "SetupInstructionsActivity - ";

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter ;
    private NetworkChangeViewModel setupViewModel;
    /**
     * List to keep track of each incremental instruction in the setup flow.
     */
    List<SetupIllustration> illustrations = new ArrayList<>();

    /**
     * Index of the current set of instructions (page index in the viewpager)
     */
    int currentPage = 0;

    /**
     * Initialize all different illustrations and instructions which will be shown in the setup
     * flow
     */
    private void populateIllustrations() {
        // Indicator ids in page order. The loop below pairs them with the illustrations by index,
        // so both lists must have the same length or get(count) throws.
        List<Integer> list = new ArrayList<>();
        list.add(R.id.introIndicator1);
        list.add(R.id.introIndicator2);
        list.add(R.id.introIndicator3);
        list.add(R.id.introIndicator4);
        list.add(R.id.introIndicator5);
        // Page order is the order of these add calls, and both the pager and the radio strip
        // follow it.
        illustrations.add(new SetupIllustration(
                R.drawable.illustration_setup_1_highlight, R.drawable.illustration_setup_1,
                R.string.Setup_Illustration_1, true, false, false));
        illustrations.add(new SetupIllustration(
                R.drawable.illustration_setup_2, R.drawable.pulsing_wifi_light00,
                R.string.Setup_Illustration_2, true, true, false));
        illustrations.add(new SetupIllustration(
                R.drawable.illustration_setup_3_highlight, R.drawable.illustration_setup_3,
                R.string.Setup_Illustration_3, true, false, false));
        illustrations.add(new SetupIllustration(
                R.drawable.illustration_setup_4_highlight, R.drawable.illustration_setup_4,
                R.string.Setup_Illustration_4, true, false, false));
        illustrations.add(new SetupIllustration(
                R.drawable.illustration_setup_5_highlight, R.drawable.illustration_setup_5,
                R.string.Setup_Illustration_5, false, false, true));
        // Example: the third illustration (count 2) gets introIndicator3.
        int count = 0;
        for (SetupIllustration item : illustrations) { // Set radio button order for illustration
            item.setRadioButtonId(list.get(count));
            count++;
        }
    }

    private void registerBus() {
        controllerSdk.addEventListener(this);
    }

    private void goToPreviousPage() {
        // currentPage is the index of the shown page, so on page 0 nothing happens.
        if (currentPage > 0) {
            viewPager.setCurrentItem(currentPage - 1, true);
        }
    }

    private void goToNextPage() {
        PagerAdapter adapter = viewPager.getAdapter();
        // With five pages the last index is 4, so on page 4 the check 4 < 4 fails and the pager
        // stays put; a null adapter also stops here.
        if (adapter != null && currentPage < adapter.getCount() - 1) {
            viewPager.setCurrentItem(currentPage + 1, true);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow in place of the home icon.
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes instead of calling super, then applies the slide-left exit transition.
        finishAfterTransition();
        TransitionUtils.applyActivityTransition(this, TransitionType.SLIDE_LEFT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, LOG_PREFIX + "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity_instructions);
        setupToolbar();
        setupActionBar();
        // Must come before createPagerAdapter and addRadioButtons, which both iterate this list;
        // run later, they would build no pages and no indicators.
        populateIllustrations();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = createPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        ImageView leftArrow = (ImageView) findViewById(R.id.left_carrot_button);
        ImageView rightArrow = (ImageView) findViewById(R.id.right_carrot_button);
        // Page 0 has no previous page, so the left arrow starts hidden;
        // SetupInstructionsPageChangeListener receives both arrows and the radio group for later
        // page changes.
        leftArrow.setVisibility(View.INVISIBLE);
        addRadioButtons(radioGroup);
        leftArrow.setOnClickListener(v -> goToPreviousPage());
        rightArrow.setOnClickListener(v -> goToNextPage());
        viewPager.addOnPageChangeListener(new SetupInstructionsPageChangeListener(this, radioGroup, leftArrow, rightArrow));
        // Scoped to this activity, so the instance outlives configuration changes.
        setupViewModel =  ViewModelProviders.of(this).get(NetworkChangeViewModel.class);
        setupViewModel.getChanged().observe(this, new SetupInstructionsLiveDataObserver(this));
        registerBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBus in onCreate.
        controllerSdk.removeEventListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so monitoring
        // restarts whenever the user comes back to this screen.
        setupViewModel.startMonitoring();
    }

    /*
      Launch SSIDLoadingActivity and finish this activity.
     */

    void launchSsidLoading(Boolean isLaunchCaprica) {
        // putBoolean takes a primitive, so a null argument would throw while unboxing. True makes
        // SSIDLoadingActivity forward after five seconds; false makes it start Wi-Fi monitoring
        // after ten.
        Bundle launchData = new Bundle();
        launchData.putBoolean("com.solrovia.playfi.launch_caprica_activity", isLaunchCaprica);
        TransitionUtils.startActivityWithTransition(this, SSIDLoadingActivity.class, TransitionType.NO_ANIMATION, launchData);
        // Finishing keeps this screen off the back stack.
        finishAfterTransition();
    }

    /**
     * Creates a RadioButton for each illustration in this Paged activity, and adds them to the activity's
     * RadioGroup.
     *
     * @param radioGroup the RadioGroup which will contain the RadioButtons
     */
    private void addRadioButtons(RadioGroup radioGroup) {
        //Inflate each RadioButton using the the inflater, and add to corresponding view
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < illustrations.size(); i++) {
            // Inflated with attachToRoot false so the button can be added at an explicit index
            // with its own layout params.
            RadioButton button = (RadioButton) inflater.inflate(R.layout.intro_radio_button, radioGroup, false);
            // Only the first button starts checked, matching the pager's initial page 0.
            if (i == 0) {
                button.setChecked(true);
            }
            // Uses the illustration's indicator id, so each page's button has a known id instead
            // of a generated one.
            button.setId(illustrations.get(i).getRadioButtonId());
            radioGroup.addView(button, i, button.getLayoutParams());
        }
    }

    /**
     * Creates a pagerAdapter with one instructions fragment per illustration.
     *
     * @return a TabPagerAdapter object to use
     */
    private TabPagerAdapter createPagerAdapter(FragmentManager fm) {
        List<FragmentTag> initialFragmentsData = new ArrayList<>();
        // One SetupInstructionsFragment per illustration, each given that illustration's
        // drawables, text and flags, all under the same Setup title.
        for (SetupIllustration i : illustrations) {
            //Create a new fragment for each illustration
            SetupInstructionsFragment fragment = SetupInstructionsFragment.newInstance(i.getBackgroundDrawableId(),
                    i.getForegroundDrawableId(), i.getTextResId(), i.hasNextPage(), i.isAnimated(), i.isLastPage()
            );

            //Populate FragmentTag data
            initialFragmentsData.add(new FragmentTag(fragment, getString(R.string.Setup)));
        }

        return new TabPagerAdapter(fm, initialFragmentsData);
    }

    @Override
    public void onEvent(ControllerEvent controllerEvent, String namespace, ZoneId zoneId) {
        // Only the first network change triggers the hand-off; without the flag, repeated events
        // could launch SSIDLoadingActivity more than once.
        if (!networkChangeHandled && controllerEvent == ControllerEvent.NETWORK_HAS_CHANGED) {
            networkChangeHandled = true;
            launchSsidLoading(false);
        }
    }

    /**
     * Package-visible; onEvent sets it before the hand-off.
     */
    boolean networkChangeHandled = false;
}
