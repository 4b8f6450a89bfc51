/*
 * Builds a waiting screen that holds no state. onCreateView sets the host's action bar title, up
 * arrow and a blank icon when the host is an AppCompatActivity with a support action bar. It then
 * inflates a shared icon-and-progress layout under the module theme, hides its large icon, centres
 * the progress bar and places a verification message just above it.
 */
package com.solrovia.playfi.radiodotcom.ui.e;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * <p>Fragment showing a holding view with a progress indicator and a location verification message.</p>
 */
public class VerificationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Wrapping the inflater's context applies the module theme to every view inflated through
        // localInflater below.
        Context theContext = new ContextThemeWrapper(inflater.getContext(), com.philips.playfi.R.style.Theme_RadioDotCom);
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity){
            ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            if (actionBar != null){
                actionBar.setTitle(com.philips.playfi.R.string.RadioDotCom);
                actionBar.setDisplayHomeAsUpEnabled(true);
                // A transparent drawable replaces any icon the action bar already had, so no icon
                // shows.
                actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(theContext, android.R.color.transparent)));
            }
        }

        // The inflater comes from the themed context so the loading layout picks up the theme;
        // attachToRoot is false because the fragment framework adds the returned view itself.
        final LayoutInflater localInflater = (LayoutInflater) theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View childView = localInflater.inflate(com.philips.playfi.R.layout.generic_fragment_icon_loading, parent, false);
        RelativeLayout progressContainer = childView.findViewById(com.philips.playfi.R.id.progressContainer);
        ImageView largeIcon = childView.findViewById(com.philips.playfi.R.id.imgLargeIcon);
        largeIcon.setVisibility(View.GONE);

        ProgressBar progressBar = (ProgressBar) childView.findViewById(com.philips.playfi.R.id.loading_progress_bar);

        // New params replace the layout's own so the bar is centred inside its parent.
        RelativeLayout.LayoutParams childViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        childViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(childViewLayoutParams);

        // Inflated with the outer, unthemed inflater and no parent, so it does not take the
        // wrapped theme; its layout params are supplied when it is added below.
        TextView emptyView = (TextView) inflater.inflate(com.philips.playfi.R.layout.generic_emptyview_text, null, false);
        emptyView.setText(com.philips.playfi.R.string.RadioDotCom_Location_Verification);
        // Gives the message view the platform text1 id, so lookups by android.R.id.text1 in this
        // view tree find it.
        emptyView.setId(android.R.id.text1);

        // -0x1000000 is the ARGB int 0xFF000000, opaque black.
        emptyView.setTextColor(-0x1000000);

        RelativeLayout.LayoutParams emptyViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyViewLayoutParams.setMargins(0,20,0,0);
        // ABOVE refers to the progress bar's id, so the message sits just above the bar; the 20 in
        // setMargins is a top margin in pixels.
        emptyViewLayoutParams.addRule(RelativeLayout.ABOVE, com.philips.playfi.R.id.loading_progress_bar);
        emptyViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        progressContainer.addView(emptyView, emptyViewLayoutParams);

        return childView;
    }
}
