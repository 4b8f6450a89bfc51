/*
 * Builds the view for the sign-in screens. On creation it restyles the host activity's support
 * action bar with a transparent background, an up arrow and the subclass title, then inflates the
 * subclass layout under a sign-in theme and layers it over a full-size background image inside a
 * RelativeLayout. On destroy it restores the action bar's primary-colour background and its
 * Pandora title. Subclasses supply the layout id and initData; initData runs from
 * onActivityCreated, after onAttach has set imageLoader.
 */
package com.solrovia.playfi.pandora.ui.station;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class SignInBaseFragment extends Fragment {

    /**
     * Assigned in onAttach from the attaching context, so it is null until the fragment is
     * attached.
     */
    protected LocalBroadcastManager imageLoader;

    protected abstract int getLayoutId();

    /**
     * onCreateView hands this to the action bar, so the default leaves the bar with an empty
     * title.
     */
    protected String getActionBarTitle() {
        return "";
    }

    protected abstract void initData();

    @Override
    public void onDestroy() {
        // Puts back the colour and title that onCreateView replaced, because the action bar
        // belongs to the activity and stays in use after this fragment is gone.
        Activity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity.getApplicationContext(), R.color.pandora_material_colorPrimary)));
                actionBar.setTitle(getString(R.string.Pandora));
            }
        }
        super.onDestroy();
    }

    @SuppressLint("PrivateResource")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                View customView = actionBar.getCustomView();
                // Clears focus from a search view sitting in the custom slot before the next line
                // hides that slot.
                if (customView instanceof SearchView) {
                    customView.clearFocus();
                }
                actionBar.setDisplayShowCustomEnabled(false);
                // Colour 0 is fully transparent, so the background image drawn beneath shows
                // through the bar.
                actionBar.setBackgroundDrawable(new ColorDrawable(0));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getActionBarTitle());
            }
        }
        // Wraps the inflater's context in the sign-in theme so the subclass layout and the views
        // built below pick up that theme instead of the activity's.
        Context context = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Pandora_SignIn);
        LayoutInflater localInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = localInflater.inflate(getLayoutId(), container, false);
        ImageView backgroundView = new ImageView(context);
        // -1 is MATCH_PARENT for width and height; rules 14 and 10 set to -1 (TRUE) centre the
        // image horizontally and pin it to the parent's top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.addRule(14, -1);
        params.addRule(10, -1);
        backgroundView.setLayoutParams(params);
        backgroundView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pandora_sign_in_bg));
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout resultView = new RelativeLayout(context);
        resultView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        // Index 0 puts the image first in drawing order, so the content added at index 1 is drawn
        // on top of it.
        resultView.addView(backgroundView, 0);
        // Removes the layout's own background so it does not hide the image behind it.
        content.setBackgroundDrawable(null);
        // Push the content below the transparent action bar
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material),
                content.getPaddingRight(), content.getPaddingBottom());
        resultView.addView(content, 1);
        return resultView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        imageLoader = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }
}
