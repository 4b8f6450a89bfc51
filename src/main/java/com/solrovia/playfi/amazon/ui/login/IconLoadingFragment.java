/*
 * Shows the shared loading layout under an Amazon-styled action bar. When the host is an
 * AppCompatActivity with a support action bar, it clears the title, shows the up arrow and sets a
 * transparent icon. It builds the same view as AutoLoginFragment but starts no work and keeps no
 * state.
 */
package com.solrovia.playfi.amazon.ui.login;

import android.content.Context;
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

public class IconLoadingFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with the Theme_Amazon wrapper's own inflater, so that theme
        // applies to the layout regardless of the activity's theme.
        Context contextThemeWrapper = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Amazon);
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
                actionBar.setDisplayHomeAsUpEnabled(true);

                actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(contextThemeWrapper, android.R.color.transparent)));
            }
        }

        return ((LayoutInflater) contextThemeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.generic_fragment_icon_loading, container, false);
    }
}
