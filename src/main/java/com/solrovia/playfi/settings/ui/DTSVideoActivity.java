/*
 * Shows a full-screen video dialog inside a screen with a toolbar: onCreate sets the layout,
 * prepares the toolbar and action bar, then shows a DTSVideoDialogFragment whose cancel callback
 * finishes this activity.
 */
package com.solrovia.playfi.settings.ui;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.philips.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;

public class DTSVideoActivity extends PlayFiAppCompatActivityWithOptions {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_no_footer);

        setupToolbar();
        configureActionBar();

        // The dialog carries this screen's content. Its onCancel callback finishes this activity, so
        // the two close together.
        showDTSVideoDialog();
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar returns null when no action bar or toolbar is set, and then this
        // setup is skipped; otherwise the up arrow shows without the home icon, next to the title.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    private void showDTSVideoDialog() {
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        DTSVideoDialogFragment dtsVideoDialogFragment = new DTSVideoDialogFragment();
        dtsVideoDialogFragment.show(fragmentManager, "DTSVideoDialogFragemnt");
    }
}
