/*
 * Binds TidalCapricaLoginFragment's activation code view and sends clicks on the layout's button
 * to openBrowser. The lookup throws if a required view is missing or has the wrong type. unbind
 * clears the field and the listener and throws if it is called a second time.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class TidalCapricaLoginFragment_ViewBinding implements Unbinder {
    private TidalCapricaLoginFragment target;

    /**
     * The button is not stored on the fragment and is kept here only so unbind can remove its
     * listener.
     */
    private View openBrowserButtonView;

    public TidalCapricaLoginFragment_ViewBinding(final TidalCapricaLoginFragment target, View source) {
        this.target = target;

        View view;
        target.mActivationCodeTextView = Utils.findRequiredViewAsType(source, R.id.code_text, "field 'mActivationCodeTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button, "method 'openBrowser'");
        openBrowserButtonView = view;
        // The debouncing listener drops rapid repeat clicks, so one tap runs openBrowser once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openBrowser();
            }
        });
    }

    @Override
    public void unbind() {
        TidalCapricaLoginFragment target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mActivationCodeTextView = null;

        // The anonymous listener captures target, so removing it frees the fragment from the view.
        openBrowserButtonView.setOnClickListener(null);
        openBrowserButtonView = null;
    }
}
