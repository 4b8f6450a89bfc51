/*
 * Shows a loading layout under the Qobuz theme. While the fragment is shown, it restyles the
 * host's support action bar with an empty title, a back arrow, a white background and a
 * transparent icon. When its view is destroyed, it sets the bar background back to the accent
 * color. Only a host that is an AppCompatActivity gets these action bar changes; any other host
 * just gets the inflated layout.
 */
package com.solrovia.playfi.qobuz.ui.login;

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
 * A Fragment used to display an animated throbber signifying the download of data somewhere within the Qobuz View.
 */
public class LoadingFragment extends Fragment {

    @Override
    public void onDestroyView() {
        // The bar is restyled before super.onDestroyView, while the fragment is still attached and
        // getActivity can return its host.
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity playFiActivity = (AppCompatActivity) activity;
            ActionBar actionBar = playFiActivity.getSupportActionBar();
            // A host without a support action bar is left alone here.
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.qobuz_material_colorAccent)));
            }
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context internalContext = inflater.getContext();
        // The layout and the transparent icon color are both resolved through this wrapper, so
        // they take the Qobuz theme attributes whatever the host's own theme is.
        Context themedContext = new ContextThemeWrapper(internalContext, R.style.Theme_Qobuz);
        FragmentActivity activity = getActivity();

        // Show back arrow
        ActionBar actionBar = null;
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity mActivity = (AppCompatActivity)activity;
            actionBar = mActivity.getSupportActionBar();
            // The title is set to the empty-string resource, so only the back arrow shows on the
            // bar.
            actionBar.setTitle(getString(R.string.Empty_String));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_light);
            // This white background stays until onDestroyView sets the accent color again.
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.qobuz_white)));
            actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(themedContext, android.R.color.transparent)));
        }

        // Inflate the layout for this fragment
        LayoutInflater themedInflater = (LayoutInflater)themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to false, container supplies only the layout parameters, and the
        // returned view is attached by the fragment framework.
        return themedInflater.inflate(R.layout.generic_fragment_icon_loading, container, false);
    }
}
