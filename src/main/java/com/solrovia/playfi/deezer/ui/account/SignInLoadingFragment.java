/*
 * Shows a loading indicator under a Sign In title. onCreateView wraps the inflater's context in
 * the Deezer theme. When the host is an AppCompatActivity with a support action bar, it sets the
 * title, up navigation and a transparent icon. It then inflates the loading layout with the themed
 * inflater.
 */
package com.solrovia.playfi.deezer.ui.account;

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

/**
 * Class is responsible for displaying the loading icon under a sign in title.
 *
 */
public class SignInLoadingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This wrapper both resolves the transparent colour and supplies the inflater, so the
        // layout takes its style from the Deezer theme rather than from the activity's theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Deezer);
        FragmentActivity activity = this.getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.Sign_In));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(contextThemeWrapper, android.R.color.transparent)));

            }
        }
        LayoutInflater themeInflater = (LayoutInflater) contextThemeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false: the container only supplies layout parameters, and the fragment
        // manager attaches the returned view.
        return themeInflater.inflate(R.layout.generic_fragment_icon_loading, container, false);
    }

}
