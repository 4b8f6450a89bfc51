/*
 * Shows a loading-icon screen in the Rhapsody home theme and recolors the host activity's footer
 * while it is up. onCreateView clears the action bar title and icon, turns on the up arrow,
 * applies the light footer palette and inflates the layout through a themed inflater. onDestroy
 * puts back the darker palette and hides the footer divider. Both go through applyColors, which
 * needs the host to be a PlayFiAppCompatActivityWithMasterVolume.
 */
package com.solrovia.playfi.rhapsody.ui.account;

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
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;

public class IconLoadingFragment extends Fragment {
    @Override
    public void onDestroy() {
        super.onDestroy();
        applyColors(R.color.rhapsody_background_color, R.color.rhapsody_main_background_color,
                R.color.modular_now_playing_footer_controls_tint_color, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wrapping the inflater's context makes both the layout and the transparent color resolve
        // against the Rhapsody theme rather than the activity's own theme.
        Context rhapsodyThemeContext = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Rhapsody_Home);
        FragmentActivity activity = getActivity();
        // The action bar is touched only when the host is an AppCompatActivity that has one;
        // otherwise this whole step is skipped.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionbar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionbar != null) {
                actionbar.setTitle("");
                actionbar.setDisplayHomeAsUpEnabled(true);
                // A transparent drawable takes the icon's place, so no icon shows while the up
                // arrow stays enabled.
                actionbar.setIcon(new ColorDrawable(
                        ContextCompat.getColor(rhapsodyThemeContext, android.R.color.transparent)));
            }
        }
        applyColors(R.color.rhapsody_main_background_color, R.color.rhapsody_white,
                R.color.module_background_color, true);
        // The inflater comes from the wrapped context so the theme applies to the inflated views;
        // the container supplies layout params only and the view is not attached to it.
        LayoutInflater rhapsodyInflater = (LayoutInflater) rhapsodyThemeContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return rhapsodyInflater.inflate(R.layout.generic_fragment_icon_loading, container, false);
    }

    private void applyColors(int backgroundColor, int mainBackgroundColor, int tintColor, boolean footerDividerVisible) {
        if (getActivity() != null) {
            // The null check only covers a detached fragment; a host of any other type makes this
            // cast throw ClassCastException.
            PlayFiAppCompatActivityWithMasterVolume activity = (PlayFiAppCompatActivityWithMasterVolume) getActivity();
            activity.applyFooterColors(backgroundColor, mainBackgroundColor, footerDividerVisible);
            activity.setFooterIconTint(tintColor);
        }
    }
}
