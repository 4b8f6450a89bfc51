/*
 * Loading spinner screen in the sign-in flow that centers its progress bar and shows the login
 * footer colors while its view exists. onCreateView applies the login colors and onDestroyView
 * restores the defaults, the same pairing CreateAccountFragment uses.
 */
package com.solrovia.playfi.pandora.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.philips.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.pandora.ui.station.SignInBaseFragment;

public class LoadingFragment extends SignInBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.generic_fragment_icon_loading;
    }

    /**
     * No data to load or listeners to wire; the layout alone supplies the spinner.
     */
    @Override
    protected void initData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        applyColors(R.color.pandora_background_color, R.color.pandora_now_playing_info_text_color,
                R.color.modular_now_playing_footer_controls_tint_color, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View itemView = super.onCreateView(inflater, container, savedInstanceState);
        // Replaces the bar's layout params with wrap-content size centered in its parent; these
        // params take effect only if that parent is a RelativeLayout.
        if (itemView != null) {
            final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.loading_progress_bar);
            RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(spinnerParams);
        }

        applyColors(R.color.pandora_preset_login_bg, R.color.pandora_button_text_color,
                R.color.module_background_color, true);

        return itemView;
    }

    /**
     * Same helper as in CreateAccountFragment: skipped when detached, and casts the host activity.
     */
    private void applyColors(int footerBackground, int footerText, int leftButton, boolean disableInnovid) {
        if (getActivity() != null) {
            PlayFiAppCompatActivityWithMasterVolume activity = (PlayFiAppCompatActivityWithMasterVolume) getActivity();
            activity.applyFooterColors(footerBackground, footerText, disableInnovid);
            activity.setPlayPauseButtonColor(leftButton);
        }
    }
}
