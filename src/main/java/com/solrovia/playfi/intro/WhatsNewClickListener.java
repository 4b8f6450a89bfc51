/*
 * Sends a click to the fragment's listener as onWhatsNew, reading the listener at click time.
 */
package com.solrovia.playfi.intro;

import android.view.View;

class WhatsNewClickListener implements View.OnClickListener {
    final IntroListFragment fragment;
    WhatsNewClickListener(IntroListFragment fragment){ this.fragment = fragment; }

    public void onClick(View v) { fragment.listener.onWhatsNew(); }
}
