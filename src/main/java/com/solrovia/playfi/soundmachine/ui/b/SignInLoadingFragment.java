package com.solrovia.playfi.soundmachine.ui.b;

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

// Shows a loading icon with the sign-in theme applied to its own view.
public class SignInLoadingFragment extends Fragment {

    /**
     * Restores the main background and footer colors without a smooth transition, undoing the
     * sign-in colors set in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        applyColors(R.color.soundmachine_main_background_color, R.color.modular_now_playing_footer_controls_tint_color, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sign-in theme is applied only through this wrapper, so it affects just this
        // fragment's view and color lookup, not the activity.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_SoundMachine_SignInLoading);

        FragmentActivity activity = getActivity();

        // These action bar steps run only for an AppCompatActivity that has an action bar;
        // otherwise they are skipped.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle("");
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(contextThemeWrapper, android.R.color.transparent)));
            }
        }

        applyColors(R.color.soundmachine_login_background_color, R.color.modular_now_playing_footer_controls_tint_color, true);

        // The layout is inflated with the themed inflater rather than the passed one so that it
        // picks up the sign-in theme.
        LayoutInflater themedInflater = (LayoutInflater) contextThemeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return themedInflater.inflate(R.layout.generic_fragment_icon_loading, container, false);
    }

    /**
     * Passes the background and footer colors to the hosting activity.
     *
     * @param viewBackgroundColorId ID of the color to be used for the background
     * @param footerColorId         ID of the color to be used for the colors of the footer elements
     * @param smoothTransition      Flag passed on to the activity together with the colors
     */
    private void applyColors(int viewBackgroundColorId, int footerColorId, boolean smoothTransition) {
        // Skipped when U() returns null; otherwise the result must be a
        // PlayFiAppCompatActivityWithMasterVolume or the cast throws ClassCastException.
        if (getActivity() != null) {
            ((PlayFiAppCompatActivityWithMasterVolume) getActivity()).applyFooterColors(viewBackgroundColorId, footerColorId, smoothTransition);
        }
    }
}
