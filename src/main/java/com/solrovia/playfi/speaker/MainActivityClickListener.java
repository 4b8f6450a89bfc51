package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.MainActivity;

/**
 * Click listener used to collapse main panel
 */
class MainActivityClickListener implements View.OnClickListener {

    final ModuleFragment moduleFragment;

    MainActivityClickListener(ModuleFragment moduleFragment) {
        this.moduleFragment = moduleFragment;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when getActivity() returns null. Otherwise its result must be a MainActivity, or
        // the cast throws.
        if (moduleFragment.getActivity() != null) {
            ((MainActivity) moduleFragment.getActivity()).collapseStartPanel();
        }
    }
}
