/*
 * Setup screen for products that need manual setup. It inflates a fixed layout through the
 * SetupLayoutFragment base and shows a custom action bar whose title comes from a themed string
 * resource.
 */
package com.solrovia.playfi.setup.ui;

import com.philips.playfi.R;

public class SetupBrandCheckManualFragment extends SetupLayoutFragment {

    @Override
    int getLayoutResId() {
        return R.layout.setup_fragment_brand_check_manual;
    }

    @Override
    protected String getTagName() {
        return "SetupBrandCheckManualFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Other_Setup_Required);
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }
}
