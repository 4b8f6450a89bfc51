/*
 * Shows the empty state for a user with no saved stations, whose add button starts station
 * creation through CreateStationClickListener. While the view exists, the support action bar is
 * transparent, has an up arrow and no title. onDestroyView paints the bar back in the Pandora
 * primary color. It reads that color through the theme wrapper built in onCreateView, so
 * onCreateView must have run before the view is destroyed.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;

public class NoSavedStationsFragment extends Fragment {

    /**
     * Set in onAttach from the attaching context, so it is null before the fragment is attached.
     */
    LocalBroadcastManager broadcastManager;

    private ContextThemeWrapper themeWrapper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity parent = getActivity();
        if (parent instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) parent).getSupportActionBar();
            if (actionBar != null) {
                // Color 0 is fully transparent, so the screen's own background shows through the
                // bar.
                actionBar.setBackgroundDrawable(new ColorDrawable(0));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("");
            }
        }

        // The layout is inflated through a wrapper carrying the Pandora theme, so its attributes
        // resolve against that theme rather than the host activity's theme.
        themeWrapper = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Pandora);
        LayoutInflater localInflater = (LayoutInflater) themeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = localInflater.inflate(R.layout.pandora_no_saved_stations_layout, container, false);

        ImageButton mAddIcon = root.findViewById(R.id.imgAddIcon);
        mAddIcon.setOnClickListener(new CreateStationClickListener(this));

        return root;
    }

    // Restores the Pandora primary color on the action bar.
    @Override
    public void onDestroyView() {
        FragmentActivity parent = getActivity();
        if (parent instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) parent).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(themeWrapper, R.color.pandora_material_colorPrimary)));
            }
        }
        super.onDestroyView();
    }
}
