package com.solrovia.playfi.setup;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.setup.ui.SkinSetupPromptFragment;

/**
 * Activity that hosts the {@link SkinSetupPromptFragment} during setup. It is launched from
 * {@link SetupPowerOnActivity}.
 */
public class SetupPromptActivity extends PlayFiAppCompatActivityWithOptions {
    /**
     * Assigned in onCreate before any fragment is added; addFragment depends on it.
     */
    private androidx.fragment.app.FragmentManager fragmentManager;

    /**
     * Helper method to add the given fragment to the fragment container
     * @param fragment The {@link Fragment} to add
     * @param tag The String tag of the fragment
     */
    private void addFragment(Fragment fragment, String tag) {
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The slide transitions are attached before the fragment is placed in the transaction.
        TransitionUtils.applyFragmentTransition(transaction, TransitionUtils.TransitionType.SLIDE_RIGHT,
                TransitionUtils.TransitionType.SLIDE_LEFT);
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.addToBackStack((String) null);
        transaction.setTransition(0);
        transaction.commit();
    }

    /**
     * This method displays the setup prompt Fragment.
     *
     * @param showBrandOption A boolean indicating whether or not to show the brand-specific setup option
     */
    private void showSkinSetupPrompt(boolean showBrandOption) {
        Fragment fragment = new SkinSetupPromptFragment();
        Bundle args = new Bundle();
        // Stored under the same key that SetupPowerOnActivity puts in the launching intent.
        args.putSerializable("com.solrovia.playfi.speaker.ui.startup.show_dish_setup", showBrandOption);
        fragment.setArguments(args);

        addFragment(fragment, "SkinSetupPromptFragment");
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole activity directly and does not call the parent handler.
        finish();
    }

    @Override
    protected boolean isServiceRootActivity() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("SkinPromptActivity", "onCreate() + " + savedInstanceState);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_activity_no_footer);

        setupToolbar();
        fragmentManager = getSupportFragmentManager();

        setupActionBar();

        // Read whether the brand-specific setup option should be shown
        boolean showBrandSetup = false;
        Intent intent = getIntent();
        if(intent != null) {
            // A missing intent or extra hides the brand-specific option.
            showBrandSetup = intent.getBooleanExtra("com.solrovia.playfi.speaker.ui.startup.show_dish_setup", false);
        }
        showSkinSetupPrompt(showBrandSetup);
    }
}
