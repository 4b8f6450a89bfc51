/*
 * Shows a loading screen for the SiriusXM login flow. It sets the host's action bar title and a
 * transparent background, and it inflates a generic icon loading layout. That layout is styled by
 * Theme_SiriusXM and not by the activity's own theme.
 */
package com.solrovia.playfi.siriusxm.login;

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

public class SiriusXmLoadingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater passed in is used only for its context, which this wrapper overlays with
        // the SiriusXM theme.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_SiriusXM);
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            bar.setTitle(R.string.Siriusxm_Log_in);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), android.R.color.transparent)));
        }
        // An inflater obtained from the wrapper resolves attributes against Theme_SiriusXM.
        LayoutInflater localInflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return localInflater.inflate(R.layout.generic_fragment_icon_loading, container, false);
    }
}
