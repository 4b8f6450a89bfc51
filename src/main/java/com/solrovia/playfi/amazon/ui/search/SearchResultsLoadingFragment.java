/*
 * Shows a loading layout, and when hosted by an AppCompatActivity with a support action bar,
 * clears the bar title, enables the up button and sets a transparent icon.
 */
package com.solrovia.playfi.amazon.ui.search;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;

/**
 * A placeholder fragment to display a progress indicator while search results are being generated.
 */
public class SearchResultsLoadingFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The themed context is used only to resolve the transparent color for the action-bar
        // icon.
        final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Amazon);

        final FragmentActivity fragmentActivity = getActivity();

        if (fragmentActivity instanceof AppCompatActivity) {
            final ActionBar actionBar = ((AppCompatActivity) fragmentActivity).getSupportActionBar();
            if (null != actionBar) {
                actionBar.setTitle("");
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(contextThemeWrapper, android.R.color.transparent)));
            }
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.generic_fragment_loading, container, false);
    }
}
