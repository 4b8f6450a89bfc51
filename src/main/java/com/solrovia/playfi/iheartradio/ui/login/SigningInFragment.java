/*
 * Builds a signing-in screen: a progress spinner centered in a RelativeLayout with a caption below
 * it. It also sets the host's support action bar to have no title and a combined back-arrow and
 * service icon as the up indicator.
 */
package com.solrovia.playfi.iheartradio.ui.login;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;

/**
 * Displays a loading screen while signing in to iHeartRadio.
 */
public class SigningInFragment extends Fragment {

    /**
     * Returns the back icon to display in the Action Bar.
     *
     * @return Drawable object containing the Action Bar back icon
     */
    private Drawable getBackIcon() {

        // Merges the theme's small back-arrow drawable with the service icon into one drawable,
        // used below as the up indicator.
        return AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getContext(), R.attr.ic_arrow_back_small), R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        // Only an AppCompatActivity host has a support action bar; any other host keeps its action
        // bar unchanged.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            ActionBar ab = appCompatActivity.getSupportActionBar();

            if (ab != null) {
                ab.setTitle("");
                ab.setDisplayHomeAsUpEnabled(true);
                // A transparent icon hides the default logo, so only the combined up indicator is
                // visible.
                ab.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                ab.setHomeAsUpIndicator(getBackIcon());
            }
        }

        // Create loading spinner centered in the middle of the screen
        View v = inflater.inflate(R.layout.generic_fragment_icon_loading, container, false);

        // Ensure the loading spinner is centered in the relative layout
        RelativeLayout progressContainer = (RelativeLayout) v.findViewById(R.id.progressContainer);

        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.loading_progress_bar);

        // Replaces the spinner's XML layout params, so CENTER_IN_PARENT places it in the middle of
        // progressContainer.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(layoutParams);

        // Create text to be displayed below progress bar
        TextView loadingText = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        // The caption was inflated with a null root, so its XML layout params are dropped and the
        // params built here apply.
        loadingText.setText(R.string.IHeartRadio_Signing_In);
        loadingText.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 20 top margin is in raw pixels, so the gap below the spinner varies with screen
        // density.
        textLayoutParams.setMargins(0, 20, 0, 0);
        // Positions the caption relative to the spinner's id, so the layout must keep
        // loading_progress_bar inside progressContainer.
        textLayoutParams.addRule(RelativeLayout.BELOW, R.id.loading_progress_bar);
        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        progressContainer.addView(loadingText, textLayoutParams);

        return v;
    }
}
