/*
 * Sends a click to the fragment's listener as onSkip, reading the listener at click time.
 */
package com.solrovia.playfi.intro;

import android.view.View;

class SkipClickListener implements View.OnClickListener {
    final IntroListFragment fragment;
    SkipClickListener(IntroListFragment fragment){ this.fragment = fragment; }

    public void onClick(View v) { fragment.listener.onSkip(); }
}
